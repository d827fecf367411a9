package app.inject;

public class MainInjectorFactoryProvider implements k.a.a<Object>
{
    public final AppComponent component;
    @Override
    public Object get() {
        // Each call builds a new factory; a null component throws NullPointerException here.
        return component.new MainInjectorFactory( null );
    }

    public MainInjectorFactoryProvider( final AppComponent component )
    {
        this.component = component;
    }
}
