/* Stand-in for an AdWhirl ration (one network's share of the banner), which no registry serves. */
package com.adwhirl.obj;

import com.cyneto.wallpapers.data.KMKeyAdSizeInfo;

import java.util.LinkedList;

public class Ration {

    public String key;
    /** Keys per ad size; null means the project's defaults. */
    public LinkedList<KMKeyAdSizeInfo> keyInfoArray;
}
