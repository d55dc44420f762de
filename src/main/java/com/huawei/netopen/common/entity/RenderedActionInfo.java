package com.huawei.netopen.common.entity;

import com.huawei.netopen.common.plugin.model.Action;

/**
 * An Action plus render fields: class name, key, value, expression variable and operator.
 */
public class RenderedActionInfo extends Action {
    
    private String className;
    
    private String renderedKey;
    
    private String renderedValue;
    
    private String expressionVar;
    
    private String renderedOperater;
    
    /**
     * 构造函数
     *
     * @param name
     *            name
     * @param description
     *            description
     */
    public RenderedActionInfo(String name, String description) {
        super(name, description);
    }
    
    public RenderedActionInfo() {
        super();
    }
    
    /**
     * 根据已有动作构造
     *
     * @param action
     *            action
     */
    public RenderedActionInfo(Action action) {
        super.setRendered(action.getRendered());
        super.setDescription(action.getDescription());
        super.setParameters(action.getParameters());
        super.setTitle(action.getTitle());
        super.setRenderedIcon(action.getRenderedIcon());
        super.setName(action.getName());
    }
    
    /**
     * @return the className
     */
    public String getClassName() {
        return this.className;
    }
    
    /**
     * @param className
     *            the className to set
     */
    public void setClassName(String className) {
        this.className = className;
    }
    
    /**
     * @return the renderedKey
     */
    public String getRenderedKey() {
        return this.renderedKey;
    }
    
    /**
     * @param renderedKey
     *            the renderedKey to set
     */
    public void setRenderedKey(String renderedKey) {
        this.renderedKey = renderedKey;
    }
    
    /**
     * @return the renderedValue
     */
    public String getRenderedValue() {
        return renderedValue;
    }
    
    /**
     * @param renderedValue
     *            the renderedValue to set
     */
    public void setRenderedValue(String renderedValue) {
        this.renderedValue = renderedValue;
    }
    
    /**
     * @return the expressionVar
     */
    public String getExpressionVar() {
        return expressionVar;
    }
    
    /**
     * @param expressionVar
     *            the expressionVar to set
     */
    public void setExpressionVar(String expressionVar) {
        this.expressionVar = expressionVar;
    }
    
    /**
     * getRenderedOperater
     * @return the renderedOperater
     */
    public String getRenderedOperater() {
        return renderedOperater;
    }
    
    /**
     * setRenderedOperater
     * @param renderedOperater the renderedOperater to set
     */
    public void setRenderedOperater(String renderedOperater) {
        this.renderedOperater = renderedOperater;
    }
    
    /**
     * Lists only the fields declared in this class. Inherited Action fields such as name and
     * description do not appear.
     */
    @Override
    public String toString() {
        return "RenderedActionInfo [className=" + className + ", renderedKey=" + renderedKey + ", renderedValue="
                + renderedValue + ", expressionVar=" + expressionVar + ", renderedOperater=" + renderedOperater + "]";
    }
    
}
