/*
 * Decides whether a listener receives an event for an object: a bit mask picks event kinds, and an
 * optional target array narrows which objects count.
 */
package app.model;

public class EventFilter
{
    /** The event listener. */
    public final FixtureEventListener listener;

    /** The listener targets. */
    public final Object[] targets;

    /** The listener event mask. */
    public final long mask;

    public EventFilter(FixtureEventListener listener, Object[] targets, long mask)
    {
        this.listener = listener;
        this.targets = targets;
        this.mask = mask;
    }

    /**
     * Returns true if the event is accepted.
     */
    public boolean accepts(Object t, ModelEvent event)
    {
        // Bit n of mask admits the event with ordinal n, e.g. ordinal 3 needs bit 0x8; a cleared
        // bit rejects before targets are checked.
        if ((this.mask & (1L << event.ordinal())) == 0)
        {
            return false;
        }

        Object[] targets = this.targets;

        if (targets == null || targets.length == 0)
        {
            return true;
        }

        // Targets restrict only objects of exactly their class (subclasses are excluded by
        // getClass equality), and such objects pass only by reference identity. A null object
        // skips this check and passes only if the array holds null.
        if (t != null)
        {
            Class<?> clazz = t.getClass();
            boolean sameClass = false;

            for (Object target : targets)
            {
                if (target != null && target.getClass() == clazz)
                {
                    sameClass = true;
                    break;
                }
            }

            // Targets of other classes do not restrict this object.
            if (!sameClass)
            {
                return true;
            }
        }

        for (Object target : targets)
        {
            if (target == t)
            {
                return true;
            }
        }

        return false;
    }
}
