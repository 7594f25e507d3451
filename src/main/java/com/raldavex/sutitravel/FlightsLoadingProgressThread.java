/*
 * Timer task that steps the activity's _count through 1 to 7 and then 0, repeating, and posts each
 * value as message.what to that activity's handler; it does nothing while no activity is set.
 */
package com.raldavex.sutitravel;

import android.os.Message;

import java.util.TimerTask;

public class FlightsLoadingProgressThread extends TimerTask
{
    FlightDetails _currentActivity;
    @Override
    public void run()
    {
        if(_currentActivity != null)
        {
            Message message = new Message();
            _currentActivity._count++;
            if(_currentActivity._count == 8)
            {
                _currentActivity._count = 0;
            }
            message.what = _currentActivity._count;
            _currentActivity.handler.sendMessage(message);
        }
    }
}
