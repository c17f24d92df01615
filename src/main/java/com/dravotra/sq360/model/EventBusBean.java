/*
 * Event payload holding one boolean flag for closing task one; it is false until set.
 */
package com.dravotra.sq360.model;

public class EventBusBean {

    private boolean finishTaskOne;

    //关闭task1
    public void setFinishTaskOne(boolean finishTaskOne){
        this.finishTaskOne = finishTaskOne;
    }

    public boolean getFinishTaskOne(){
        return this.finishTaskOne;
    }
}
