package com.huawei.netopen.common.view.custompullrefreshwebvw;

/** 
 * Define the animation interface that UI layer needs to realize when state changes 
 */
public interface ILoadingLayout {
    
    /**
     * Pull progress 
     * @param scale Pull distance
     */
    public void onPull(float scale);
    
    /** 
     * Change control status 
     */
    public void setState(State state);

    /** 
     * Get control status 
     */
    public State getState();
    
    /** 
     * Get the height of frame layout 
     */
    public int getContentSize();
    
    /** 
     * Define refresh state of frame layout
     */
    public static enum State {
    	/** none **/
        NONE, 
        
        /** Initial state **/
        RESET,
        
        /** Pull down to refresh **/
        PULL_TO_REFRESH,
        
        /** Release refresh **/
        RELEASE_TO_REFRESH,
        
        /** Refreshing **/
        REFRESHING,
        
        /** Loading **/
        @Deprecated
        LOADING,
        
        /** No more data **/
        NO_MORE_DATA
    }
}
