/*
 * Turns a hardware-type label into a numeric index, and then into display resources: a localized
 * type name, an online icon or a greyed offline icon, and a bandwidth-detail icon. Every method
 * that takes a label goes through getHardwareTypeIndex. That method matches the label
 * case-insensitively against HardwareType and yields 0 when nothing matches. Each resource method
 * then switches on that index, so the enum's index values and the switch cases must stay in step.
 * Index 0 and any index without its own case fall to the unknown name or icon. The class keeps no
 * state between calls.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.util.StringUtils;
import android.content.Context;

import com.huawei.netopen.sc.R;

public class DeviceHardwareTypeUtil
{
    
    /**
     * Walks HardwareType.values() in declaration order and stops at the first constant whose label
     * equals hardwareType, ignoring case; for example "mobile phone" matches "Mobile Phone" and
     * returns 2. Null, empty or unmatched input returns 0, which no enum constant uses, so 0 means
     * unknown for every caller.
     */
    public int getHardwareTypeIndex(String hardwareType)
    {
        int index = 0;
        if (!StringUtils.isEmpty(hardwareType))
        {
            for (HardwareType value : HardwareType.values())
            {
                if (hardwareType.equalsIgnoreCase(value.getType()))
                {
                    index = value.getIndex();
                    break;
                }
            }
        }
        return index;
    }
    
    /**
     * Resolves the index and reads the matching string resource through context, so the name
     * follows the device locale. Indices 1 to 15 each have their own string. Index 0 and 16
     * (OTHER) get the unknown string; for example "Other" gives index 16 and the device_unknown
     * text.
     */
    public String getHardTypeName(Context context, String hardwareType)
    {
        String typeName;
        int index = getHardwareTypeIndex(hardwareType);
        switch (index)
        {
            case 1:
                typeName = context.getString(R.string.device_desktop);
                break;
            case 2:
                typeName = context.getString(R.string.device_mobile_phone);
                break;
            case 3:
                typeName = context.getString(R.string.device_tablet);
                break;
            case 4:
                typeName = context.getString(R.string.device_settopbox);
                break;
            case 5:
                typeName = context.getString(R.string.device_tv);
                break;
            case 6:
                typeName = context.getString(R.string.device_ap);
                break;
            case 7:
                typeName = context.getString(R.string.device_camera);
                break;
            case 8:
                typeName = context.getString(R.string.device_ereader);
                break;
            case 9:
                typeName = context.getString(R.string.device_media_player);
                break;
            case 10:
                typeName = context.getString(R.string.device_plug_in_modem);
                break;
            case 11:
                typeName = context.getString(R.string.device_wristwatch);
                break;
            case 12:
                typeName = context.getString(R.string.device_games_console);
                break;
            case 13:
                typeName = context.getString(R.string.device_glasses);
                break;
            case 14:
                typeName = context.getString(R.string.device_wireless_hotspot);
                break;
            case 15:
                typeName = context.getString(R.string.device_embedded_network_module);
                break;
            default:
                typeName = context.getString(R.string.device_unknown);
                break;
        }
        return typeName;
    }
    
    /**
     * Online icons come from getOnlineDeviceDrawId and offline ones from getOfflineDeviceDrawId.
     * The empty-input branch returns device_unknown or device_unknown_gray, the same ids the two
     * switches' defaults give for index 0, so both paths agree.
     */
    public int getHardTypeDrawableId(String hardwareType, boolean isOnline)
    {
        int id;
        if (!StringUtils.isEmpty(hardwareType))
        {
            int index = getHardwareTypeIndex(hardwareType);
            if (isOnline)
            {
                id = getOnlineDeviceDrawId(index);
            }
            else
            {
                id = getOfflineDeviceDrawId(index);
            }
        }
        else
        {
            if (isOnline)
            {
                id = R.drawable.device_unknown;
            }
            else
            {
                id = R.drawable.device_unknown_gray;
            }
        }
        return id;
    }
    
    /**
     * Maps an index straight to an online icon id, so a caller may pass an index from any source.
     * Indices 10, 14, 15 and 16, and anything outside 1 to 16, have no case and get
     * device_unknown. For example, Plug-in Modem (10) shows the generic icon while getHardTypeName
     * gives it its own name.
     */
    public int getOnlineDeviceDrawId(int index)
    {
        int id;
        switch (index)
        {
            case 1:
                id = R.drawable.blue_pc;
                break;
            case 2:
                id = R.drawable.blue_phone;
                break;
            
            case 3:
                id = R.drawable.device_tablet;
                break;
            case 4:
                id = R.drawable.device_settopbox;
                break;
            case 5:
                id = R.drawable.device_tv;
                break;
            case 6:
                id = R.drawable.device_ap;
                break;
            case 7:
                id = R.drawable.device_camera;
                break;
            case 8:
                id = R.drawable.device_ereader;
                break;
            case 9:
                id = R.drawable.device_media_player;
                break;
            case 11:
                id = R.drawable.device_wristwatch;
                break;
            case 12:
                id = R.drawable.device_games_console;
                break;
            case 13:
                id = R.drawable.device_glasses;
                break;
            default:
                id = R.drawable.device_unknown;
                break;
        }
        return id;
    }
    
    /**
     * Has exactly the same cases as getOnlineDeviceDrawId, so every index with a coloured icon
     * also has a grey one, and uncovered indices get device_unknown_gray. It is private, so it is
     * reached only through getHardTypeDrawableId.
     */
    private int getOfflineDeviceDrawId(int index)
    {
        int id;
        switch (index)
        {
            case 1:
                id = R.drawable.img_compture;
                break;
            case 2:
                id = R.drawable.phone_gray;
                break;
            case 3:
                id = R.drawable.device_tablet_gray;
                break;
            case 4:
                id = R.drawable.device_settopbox_gray;
                break;
            case 5:
                id = R.drawable.device_tv_gray;
                break;
            case 6:
                id = R.drawable.device_ap_gray;
                break;
            case 7:
                id = R.drawable.device_camera_gray;
                break;
            case 8:
                id = R.drawable.device_ereader_gray;
                break;
            case 9:
                id = R.drawable.device_media_player_gray;
                break;
            case 11:
                id = R.drawable.device_wristwatch_gray;
                break;
            case 12:
                id = R.drawable.device_games_console_gray;
                break;
            case 13:
                id = R.drawable.device_glasses_gray;
                break;
            default:
                id = R.drawable.device_unknown_gray;
                break;
        }
        return id;
    }
    
    /**
     * Starts from device_unknown, so empty input returns it without a lookup. Only indices 1 to 9
     * have cases. Indices 1 and 2 use their bandwidth_details images, and 3 to 9 reuse the online
     * list icons. Every other index, such as 11 for Wristwatch, gets device_unknown, and there is
     * no offline variant.
     */
    public int getDandDetailDrawId(String hardwareType)
    {
        int id = R.drawable.device_unknown;
        if (!StringUtils.isEmpty(hardwareType))
        {
            int index = getHardwareTypeIndex(hardwareType);
            switch (index)
            {
                case 1:
                    id = R.drawable.bandwidth_details_pc;
                    break;
                case 2:
                    id = R.drawable.bandwidth_details_phone;
                    break;
                
                case 3:
                    id = R.drawable.device_tablet;
                    break;
                case 4:
                    id = R.drawable.device_settopbox;
                    break;
                case 5:
                    id = R.drawable.device_tv;
                    break;
                case 6:
                    id = R.drawable.device_ap;
                    break;
                case 7:
                    id = R.drawable.device_camera;
                    break;
                case 8:
                    id = R.drawable.device_ereader;
                    break;
                case 9:
                    id = R.drawable.device_media_player;
                    break;
                default:
                    id = R.drawable.device_unknown;
                    break;
                
            }
        }
        return id;
    }
    
    /**
     * type is the text getHardwareTypeIndex compares against, and index is the number every switch
     * in the class keys on. Indices run 1 to 16 without gaps. A new constant shows as unknown
     * until the switches get a case for its index.
     */
    public enum HardwareType
    {
        DESKTOP("Desktop", 1),
        MOBILE_PHONE("Mobile Phone", 2),
        TABLET("Tablet", 3),
        SET_TOP_BOX("Set Top Box", 4),
        TV("TV", 5),
        AP("AP", 6),
        CAMERA("Camera", 7),
        EREADER("eReader", 8),
        MEDIA_PLAYER("Media Player", 9),
        PLUG_IN_MODEM("Plug-in Modem", 10),
        WRIST_WATCH("Wristwatch", 11),
        GAMES_CONSOLE("Games Console", 12),
        GLASSES("Glasses", 13),
        WIRELESS_HOTSPOT("Wireless Hotspot", 14),
        EMBEDDED_NETWORK_MODULE("Embedded Network Module", 15),
        OTHER("Other", 16);
        
        private String type;
        
        private int index;
        
        HardwareType(String type, int index)
        {
            this.type = type;
            this.index = index;
        }
        
        public String getType()
        {
            return type;
        }
        
        public int getIndex()
        {
            return index;
        }
    }
}
