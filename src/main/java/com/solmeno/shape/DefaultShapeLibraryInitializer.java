package com.solmeno.shape;

public class DefaultShapeLibraryInitializer
{
    public DefaultShapeLibraryInitializer(ShapeLibraryManager shapeLibraryManager)
    {
        // register a shape library resolver that loads library JSON from the classpath
        final ShapeLibraryResolver standardShapeLibraryResolver = new ClasspathResourceShapeLibraryResolver("");
        shapeLibraryManager.register(standardShapeLibraryResolver);

        // register a resolver class that generates the "custom shape" pseudo-library pane
        shapeLibraryManager.register(new DefaultCustomShapeLibraryResolver());
    }
}
