/*
 * Each get() builds a new SingleUnitRendererFactory of the given AppComponent instance, passing
 * null to its constructor.
 */
package app.inject;

import javax.inject.Provider;

public class SingleUnitRendererInjectorFactoryProvider implements Provider<Object>
{
    public final AppComponent component;

    @Override
    public Object get() {
        return component.new SingleUnitRendererFactory( null );
    }

    public SingleUnitRendererInjectorFactoryProvider( final AppComponent component )
    {
        this.component = component;
    }
}
