/*
 * Each get() builds a new GroupUnitRendererFactory of the given AppComponent instance, passing
 * null to its constructor.
 */
package app.inject;

import javax.inject.Provider;

public class GroupUnitRendererInjectorFactoryProvider implements Provider<Object>
{
    public final AppComponent component;

    @Override
    public Object get() {
        return component.new GroupUnitRendererFactory( null );
    }

    public GroupUnitRendererInjectorFactoryProvider( final AppComponent component )
    {
        this.component = component;
    }
}
