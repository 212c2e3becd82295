/*
 * Answers shape, library and stencil lookups by asking each registered resolver in registration
 * order and using the first non-null answer. It also reads bundled shape scripts and per-language
 * search indexes from the classpath, and converts raw SVG markup into a static stencil template.
 * Resolvers must be registered before lookups. With none registered, single lookups throw a 404
 * ShapeException (getShapeLibrary returns null instead) and list lookups return empty lists. The
 * resolver list is the only state shared between calls, and each SVG conversion builds its own
 * rendering context.
 */
package com.solmeno.shape;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgUtil;
import com.solmeno.shape.svg.element.SvgElement;

import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.LocaleUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DefaultShapeLibraryManager implements ShapeLibraryManager {

    /**
     * Consulted front to back, so an earlier-registered resolver shadows later ones for the same
     * id.
     */
    private List<ShapeLibraryResolver> libraryResolvers = new ArrayList<ShapeLibraryResolver>();

    /**
     * Two-letter code used by the overloads that take no locale and as the fallback search index
     * language.
     */
    private static final String DEFAULT_LANGUAGE_CODE = "en";

    @Override
    public void register(ShapeLibraryResolver shapeLibraryResolver) {
        libraryResolvers.add(shapeLibraryResolver);
    }

    @Override
    public ShapeLibraryList getShapeLibraryList(String uid) {
       // Delegates with the locale that LocaleUtils builds from the default code.
       return getShapeLibraryList(uid, LocaleUtils.toLocale(DEFAULT_LANGUAGE_CODE));
    }

    @Override
    public ShapeLibraryList getShapeLibraryList(String uid, Locale locale) {
        for (ShapeLibraryResolver shapeLibraryResolver : libraryResolvers) {
            ShapeLibraryList list = shapeLibraryResolver.getShapeLibraryList(uid, locale);
            if (list != null) return list;
        }
        // Reached only when every resolver returned null, including when none are registered.
        throw new ShapeException(404, "No library list found with id=" + uid);
    }

    @Override
    public ShapeLibrary getShapeLibrary(String uid) {
        return getShapeLibrary(uid, LocaleUtils.toLocale(DEFAULT_LANGUAGE_CODE));
    }

    @Override
    public ShapeLibrary getShapeLibrary(String uid, Locale locale) {
        for (ShapeLibraryResolver shapeLibraryResolver : libraryResolvers) {
            ShapeLibrary library= shapeLibraryResolver.getShapeLibrary(uid, locale);
            if (library != null) return library;
        }
        // Unlike the other single lookups, a miss here returns null rather than throwing, so
        // callers must check the result.
        return null;
    }

    @Override
    public Shape getShape(String uid) {
        for (ShapeLibraryResolver shapeLibraryResolver : libraryResolvers) {
            Shape shape = shapeLibraryResolver.getShape(uid);
            if (shape != null) return shape;
        }
        throw new ShapeException(404, "No shape found with id=" + uid);
    }

    @Override
    public List<Shape> getShapes(List<String> uids) {
        List<Shape> shapes = new ArrayList<Shape>();
        for (ShapeLibraryResolver shapeLibraryResolver : libraryResolvers) {
            // Results from every resolver are concatenated, not just the first match. An id served
            // by two resolvers can therefore appear twice, ordered by resolver first and then by
            // each resolver's own ordering.
            shapes.addAll(shapeLibraryResolver.getShapes(uids));
        }
        return shapes;
    }

    @Override
    public ShapeStencil getStencil(String tid) {
        for (ShapeLibraryResolver shapeLibraryResolver : libraryResolvers) {
            ShapeStencil stencil = shapeLibraryResolver.getStencil(tid);
            if (stencil != null) return stencil;
        }
        throw new ShapeException(404, "No stencil found with id=" + tid);
    }

    @Override
    public List<ShapeStencil> getStencils(List<String> tids) {
        List<ShapeStencil> stencils = new ArrayList<ShapeStencil>();
        // Output follows the order of tids, with one stencil per tid taken from the first resolver
        // that has it. Tids that no resolver knows are skipped without error, so the result can be
        // shorter than the input.
        for (String tid : tids) {
            for (ShapeLibraryResolver shapeLibraryResolver : libraryResolvers) {
                ShapeStencil stencil = shapeLibraryResolver.getStencil(tid);
                if (stencil != null) {
                    stencils.add(stencil);
                    break;
                }
            }
        }
        return stencils;
    }

    @Override
    public byte[] getShapeFile(boolean min, String file) {
        InputStream is;
        // When min is true this reads file + ".js", otherwise file + ".gz.js", both under
        // /com/solmeno/shape/; e.g. file "core" with min false reads
        // /com/solmeno/shape/core.gz.js.
        if (min) {
            is = this.getClass().getResourceAsStream("/com/solmeno/shape/" + file + ".js");
        } else {
            is = this.getClass().getResourceAsStream("/com/solmeno/shape/" + file + ".gz.js");
        }
        // A missing resource leaves is null, and try-with-resources skips closing a null resource.
        // Any exception while reading is rethrown wrapped in an unchecked RuntimeException.
        try (is) {
            return IOUtils.toByteArray(is);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] getShapeFile(boolean min, String file, String ext) {
        InputStream is;
        // Same lookup as the two-argument form but with a caller-chosen extension; e.g. file "a",
        // ext "css", min false reads a.gz.css.
        if (min) {
            is = this.getClass().getResourceAsStream("/com/solmeno/shape/" + file + "." + ext);
        } else {
            is = this.getClass().getResourceAsStream("/com/solmeno/shape/" + file + ".gz." + ext);
        }
        try (is) {
            return IOUtils.toByteArray(is);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] getShapeIndex(Locale forLocale, boolean min) {
        // A null locale, or one with an empty language, yields null here and falls through to the
        // default code.
        String languageCode = twoLetterLanguageCodeForLocale(forLocale);

        if (languageCode == null || languageCode.isEmpty()) {
            languageCode = DEFAULT_LANGUAGE_CODE;
        }

        InputStream is = null;
        byte[] shapeSearchIndexContents;

        try {
            if (min) {
                is = this.getClass().getResourceAsStream("/com/solmeno/shape/search_index_" + languageCode + ".js");
                // If the language-specific index is absent or reports no available bytes, it is
                // closed and the default-language index is opened instead, unless languageCode is
                // the default constant itself.
                if ((is == null || is.available() <= 0) && languageCode != DEFAULT_LANGUAGE_CODE) {
                    IOUtils.closeQuietly(is);
                    is = this.getClass().getResourceAsStream("/com/solmeno/shape/search_index_" + DEFAULT_LANGUAGE_CODE + ".js");
                }
            } else {
                is = this.getClass().getResourceAsStream("/com/solmeno/shape/search_index_" + languageCode + ".gz.js");
                if ((is == null || is.available() <= 0) && languageCode != DEFAULT_LANGUAGE_CODE) {
                    IOUtils.closeQuietly(is);
                    is = this.getClass().getResourceAsStream("/com/solmeno/shape/search_index_" + DEFAULT_LANGUAGE_CODE + ".gz.js");
                }
            }
            // If the chosen resource is missing, reading fails and surfaces as a RuntimeException.
            // The finally block closes whichever stream ended up open.
            shapeSearchIndexContents = IOUtils.toByteArray(is);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(is);
        }

        return shapeSearchIndexContents;
    }

    private String twoLetterLanguageCodeForLocale(Locale locale) {
        if (locale == null) {
            return null;
        }
        String langCode = locale.getLanguage();
        if (langCode == null || langCode.isEmpty()) {
            return null;
        }

        // Keeps the first two characters, lowercased, so a three-letter code such as "fil" becomes
        // "fi".
        return langCode.substring(0, 2).toLowerCase();
    }

    @Override
    public SvgShapeStencil getSvgShapeStencil(String svg) {
        Writer w = new StringWriter();
        // Width and height start as placeholder expressions and are kept as the viewport size when
        // the root svg has no viewBox.
        ExprOrNumber width = new ExprOrNumber("{{width}}", null);
        ExprOrNumber height = new ExprOrNumber("{{height}}", null);
        Ctx ctx = new Ctx();
        // Empties the new context's viewports so that the root viewport set below is the current
        // one.
        ctx.getViewports().clear();
        SvgElement e;
        try {
            // Self-closing g tags are stripped before parsing, and the error message below shows
            // this stripped text.
            svg = svg.replaceAll("<g [^>]+?/>","");
            Document document = Jsoup.parse(svg);
            e = SvgUtil.createElement(document.select("svg").first(), ctx);
            if (e.getAttribute("viewBox").hasValue()) {
                // A viewBox lists min-x, min-y, width and height, so entries 2 and 3 become the
                // viewport size; e.g. "0 0 120 80" gives 120 by 80.
                List<ExprOrNumber> viewBox = SvgUtil.toNumberArray(e.getAttribute("viewBox").getValue());
                width = viewBox.get(2);
                height = viewBox.get(3);
            }
            ctx.getViewports().setCurrent(width, height);
            e.setRoot(true);
            BoundingBox bb = e.getBoundingBox(ctx);
            // The scale set on the context before rendering is the placeholder size divided by the
            // measured box, kept as expressions rather than numbers.
            ctx.updateCurrentScale(new ExprOrNumber("{{width}}", null).divide(bb.getWidth()), new ExprOrNumber("{{height}}", null).divide(bb.getHeight()));
            e.render(w, ctx);
            w.flush();
            SvgShapeStencil stencil = new SvgShapeStencil();
            stencil.setTid("com.solmeno.stencil.custom.svg.static");
            stencil.setTemplate(w.toString());
            // Position and size are set only when the box is fully numeric with positive width and
            // height. Otherwise the stencil carries only its tid and template.
            if (bb.getWidth().isNumber()  && bb.getHeight().isNumber() && bb.getWidth().getNumber() > 0  && bb.getHeight().getNumber() > 0 && bb.getX().isNumber() && bb.getY().isNumber()) {
                double offsetX = 0;
                double offsetY = 0;
                if (e.getAttribute("viewBox").hasValue()) {
                    List<ExprOrNumber> viewBox = SvgUtil.toNumberArray(e.getAttribute("viewBox").getValue());
                    offsetX = viewBox.get(0).getNumber();
                    offsetY = viewBox.get(1).getNumber();
                }
                // Subtracts the viewBox origin: with viewBox "10 20 100 50" and a box at (15, 25),
                // the stencil gets x 5 and y 5.
                stencil.setX(bb.getX().getNumber() - offsetX);
                stencil.setY(bb.getY().getNumber() - offsetY);
                stencil.setWidth(bb.getWidth().getNumber());
                stencil.setHeight(bb.getHeight().getNumber());
            }
            return stencil;
        } catch (Exception exception) {
            // Any failure in parsing, measuring or rendering becomes a 500 ShapeException that
            // carries the input text.
            throw new ShapeException(500, "Could not transform svg=" + svg, exception);
        }
    }
}
