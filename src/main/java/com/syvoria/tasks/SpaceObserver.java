/*
 * Holds an integer status as an Observable; setStatus stores it and marks the object changed so
 * notifyObservers reaches observers.
 */
package com.syvoria.tasks;

import java.util.Observable;
import java.util.logging.Logger;

public class SpaceObserver extends Observable
{
    private int     iStatus  = 0;
    private Logger  m_Log 	 = Logger.getLogger("SpaceObserver");

    public void setStatus( int status )
    {
        m_Log.info("In SpaceObserver.setStatus()");
        this.iStatus = status;
        setChanged();
    }

}
