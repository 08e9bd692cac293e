/*
 * Day cell with a settable state; the constructor passes the day and state to the superclass but
 * sets this class's own state field to 1.
 */
package com.norraVik.viewData;

public class StateItem extends AttendanceDayMapViewData {

    private int state;

    public StateItem(int day, int state) {
        super(day, state);
        this.state = 1;
    }

    public void setState(int state){this.state = state;}

    public int getState(){return this.state;}
}
