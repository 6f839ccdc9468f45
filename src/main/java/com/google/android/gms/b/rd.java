/*
 * Forwards each re event to a qy.a held only weakly, and drops events once that object has been
 * garbage-collected.
 */
package com.google.android.gms.b;

import java.lang.ref.WeakReference;

@qv
public final class rd extends rl.a
{
    private final WeakReference<qy.a> a;

    public rd(qy.a listener)
    {
        this.a = new WeakReference<qy.a>(listener);
    }

    @Override
    public void a(re event)
    {
        qy.a listener = this.a.get();
        if(listener != null)
        {
            listener.a(event);
        }
    }
}
