/*
 * Describes where one list item sits within its titled group, so the header decoration can decide
 * whether to draw a header above it or push the sticky header up.
 */
package com.autonavi.dvr.mytaskpackages.upload.view;

public class ItemGroup {
    private String itemGroupTitle;
    private int itemGroupLength ;
    private int position ;

    public ItemGroup(String itemGroupTitle){
        this.itemGroupTitle = itemGroupTitle ;
    }

    public String getTitle(){
        return itemGroupTitle;
    }
    public void setTitle(String title){
        this.itemGroupTitle = title ;
    }

    /**
     * 该Item是否是出现在某分组的头部
     */
    public boolean isFirstViewInGroup(){
        return position == 0;
    }

    /**
     * 该Item是否是出现在某分组的尾部
     */
    public boolean isLastViewInGroup(){
        // With the default length 0 and position 0 this is false, since 0 is not -1; in a group of
        // 3 the last item has position 2.
        return position == itemGroupLength -1  && position >= 0;
    }

    /**
     * 设置该Item在某分组的位置
     */
    public void setPosition(int posInGroup){
        this.position = posInGroup ;
    }

    public void setGroupLength(int groupLength){
        this.itemGroupLength = groupLength ;
    }
}
