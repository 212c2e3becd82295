/*
 * Builds the default shape and template managers, constructs each initializer with its manager,
 * then looks up a shape library list, a shape, a stencil and a template library by uid and prints
 * them, mostly as JSON through the JAXB JSON marshaller. It also hands a small inline SVG to the
 * shape manager and prints the stencil it returns, with its position and size. Every lookup comes
 * after both initializers have been constructed with their managers.
 */
import com.solmeno.jaxb.JaxbJsonMarshaller;
import com.solmeno.jaxb.MarshalUtils;
import com.solmeno.shape.DefaultShapeLibraryInitializer;
import com.solmeno.shape.DefaultShapeLibraryManager;
import com.solmeno.shape.ShapeLibraryList;
import com.solmeno.shape.ShapeLibraryManager;
import com.solmeno.shape.SvgShapeStencil;
import com.solmeno.template.DefaultTemplateInitializer;
import com.solmeno.template.DefaultTemplateManager;
import com.solmeno.template.TemplateLibrary;
import com.solmeno.template.TemplateManager;

/**
 * Wires the shape and template libraries as a host does, and prints what they serve.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        ShapeLibraryManager shapes = new DefaultShapeLibraryManager();
        // The initializer object is not kept; the lookups below go through the manager it was
        // given.
        new DefaultShapeLibraryInitializer(shapes);
        TemplateManager templates = new DefaultTemplateManager();
        new DefaultTemplateInitializer(templates);

        ShapeLibraryList list = shapes.getShapeLibraryList("com.solmeno.library_list.default");
        System.out.println("Library list: " + MarshalUtils.marshal(list, new JaxbJsonMarshaller<>(ShapeLibraryList.class)));
        System.out.println("Shape: " + MarshalUtils.marshal(shapes.getShape("com.solmeno.shape.basic.basic_v1.rectangle"), new JaxbJsonMarshaller<>(com.solmeno.shape.Shape.class)));
        System.out.println("Stencil: " + shapes.getStencil("com.solmeno.stencil.basic.rectangle").getTemplate());

        SvgShapeStencil svg = shapes.getSvgShapeStencil("<svg viewBox=\"0 0 100 50\"><rect x=\"10\" y=\"10\" width=\"80\" height=\"30\" fill=\"red\"/></svg>");
        System.out.println("SVG stencil " + svg.getTid() + " at " + svg.getX() + "," + svg.getY() + " size " + svg.getWidth() + "x" + svg.getHeight() + ": " + svg.getTemplate());

        TemplateLibrary library = templates.getTemplateLibrary("com.solmeno.template_library.default");
        System.out.println("Template library: " + MarshalUtils.marshal(library, new JaxbJsonMarshaller<>(TemplateLibrary.class)));
        // Takes the uid of the first template in the first category, so the library needs at least
        // one category that holds a template.
        String uid = library.getCategories().get(0).getTemplates().get(0).getUid();
        System.out.println("Content of " + uid + ": " + templates.getTemplateContent(uid));
    }
}
