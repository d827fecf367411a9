package app.inject;

public class HelpInjectorFactoryProvider implements k.a.a<Object>
{
    public final AppComponent component;

    @Override
    public Object get() {
        // Each call builds a new factory; a null component throws NullPointerException here.
        return component.new HelpInjectorFactory( null );
    }

    public HelpInjectorFactoryProvider( final AppComponent component )
    {
        this.component = component;
    }
}
