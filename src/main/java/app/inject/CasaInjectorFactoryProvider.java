/*
 * Each get() builds a new CasaSubcomponentFactory of the given AppComponent instance, passing null
 * to its constructor.
 */
package app.inject;

import javax.inject.Provider;

public class CasaInjectorFactoryProvider implements Provider<Object>
{
    public final AppComponent component;
    @Override
    public Object get() {
        return component.new CasaSubcomponentFactory( null );
    }

    public CasaInjectorFactoryProvider( final AppComponent component )
    {
        this.component = component;
    }
}
