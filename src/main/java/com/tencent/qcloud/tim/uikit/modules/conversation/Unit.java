package com.tencent.qcloud.tim.uikit.modules.conversation;

import java.util.List;

/**
 * One foldable section of a grouped list: its header value and its rows. Sections start unfolded.
 */
public class Unit<K, V> {
    public K group;
    public List<V> children;
    public boolean folded;

    public Unit(K group, List<V> children) {
        this.group = group;
        this.children = children;
    }
}
