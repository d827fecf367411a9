/*
 * Each get() builds a new MyBroadcastReceiverFactory of the given AppComponent instance, passing
 * null to its constructor.
 */
package app.inject;

import javax.inject.Provider;

public class MyBroadcastReceiverInjectorFactoryProvider implements Provider<Object>
{
    public final AppComponent component;

    @Override
    public Object get() {
        return component.new MyBroadcastReceiverFactory( null );
    }

    public MyBroadcastReceiverInjectorFactoryProvider( final AppComponent component )
    {
        this.component = component;
    }
}
