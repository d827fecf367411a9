/*
 * Each get() builds a new ChildUnitRendererFactory of the given AppComponent instance, passing
 * null to its constructor.
 */
package app.inject;

import javax.inject.Provider;

public class ChildUnitRendererInjectorFactoryProvider implements Provider<Object>
{
    public final AppComponent component;

    @Override
    public Object get() {
        return component.new ChildUnitRendererFactory( null );
    }

    public ChildUnitRendererInjectorFactoryProvider( final AppComponent component )
    {
        this.component = component;
    }
}
