// Stand-in for the outside class iaik.xml.crypto.utils.URIDereferencerImpl: only the members this project calls; same-document node sets are walked with Traverser over org.w3c.dom, external data is read with java.net.URLConnection.
package iaik.xml.crypto.utils;

import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.filter.impl.dsig.Traverser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URLConnection;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Dereferences same-document URIs ("", "#id", "#xpointer(/)", "#xpointer(id('id'))") to a
 * DOMNodeSetData in Traverser order (the referenced element first), and other URIs to an
 * OctetStreamData with the bytes read from the resolved URL. The here node of a reference may be an
 * element, an attribute or absent. Every failure is a URIReferenceException.
 */
public class URIDereferencerImpl implements URIDereferencer {

  private static final int TIMEOUT_MILLIS = 30000;

  public URIDereferencerImpl() {
  }

  public Data dereference(URIReference ref, XMLCryptoContext ctx) throws URIReferenceException {
    if (ref == null || ref.getURI() == null) {
      throw new URIReferenceException("Cannot dereference a null URI");
    }
    String uri = ref.getURI();
    Node here = (ref instanceof DOMURIReference) ? ((DOMURIReference) ref).getHere() : null;

    if (uri.length() == 0) {
      // the whole document without comments
      return new DOMNodeSetData(new Traverser(document(here, ctx, uri), true, false));
    }
    if (uri.charAt(0) == '#') {
      String fragment = uri.substring(1);
      if (fragment.equals("xpointer(/)")) {
        return new DOMNodeSetData(new Traverser(document(here, ctx, uri), true, true));
      }
      if (fragment.startsWith("xpointer(id(") && fragment.endsWith("))")) {
        String id = fragment.substring("xpointer(id(".length(), fragment.length() - 2).trim();
        if (id.length() < 2 || id.charAt(0) != id.charAt(id.length() - 1) || (id.charAt(0) != '\'' && id.charAt(0) != '"')) {
          throw new URIReferenceException("Malformed XPointer id() in URI '" + uri + "'");
        }
        Element e = elementById(id.substring(1, id.length() - 1), here, ctx, uri);
        return new DOMNodeSetData(new Traverser(e, true, true));
      }
      if (fragment.startsWith("xpointer(") || fragment.startsWith("xmlns(")) {
        throw new URIReferenceException("Unsupported XPointer in URI '" + uri + "'");
      }
      // a bare name: the element's subtree without comments
      return new DOMNodeSetData(new Traverser(elementById(fragment, here, ctx, uri), true, false));
    }
    return external(uri, here, ctx);
  }

  /**
   * The document of the here node, or else of the context's node.
   */
  private static Document document(Node here, XMLCryptoContext ctx, String uri) throws URIReferenceException {
    Node n = here;
    if (n instanceof Attr && ((Attr) n).getOwnerElement() != null) {
      n = ((Attr) n).getOwnerElement();
    }
    if (n == null && ctx instanceof DOMValidateContext) {
      n = ((DOMValidateContext) ctx).getNode();
    }
    if (n == null && ctx instanceof DOMSignContext) {
      n = ((DOMSignContext) ctx).getParent();
    }
    Document doc = (n == null) ? null : DOMUtils.getOwnerDocument(n);
    if (doc == null) {
      throw new URIReferenceException("No document to resolve same-document URI '" + uri + "' in");
    }
    return doc;
  }

  /**
   * The element with this id: registered on the context, else known to the document as an ID,
   * else the only element with an unqualified Id, ID or id attribute of that value.
   */
  private static Element elementById(String id, Node here, XMLCryptoContext ctx, String uri) throws URIReferenceException {
    if (ctx instanceof DOMCryptoContext) {
      Element e = ((DOMCryptoContext) ctx).getElementById(id);
      if (e != null) {
        return e;
      }
    }
    Document doc = document(here, ctx, uri);
    Element e = doc.getElementById(id);
    if (e != null) {
      return e;
    }
    Element found = null;
    for (Traverser t = new Traverser(doc, false, false); t.hasNext();) {
      Node n = (Node) t.next();
      if (n instanceof Element && hasId((Element) n, id)) {
        if (found != null) {
          throw new URIReferenceException("Id '" + id + "' is not unique in the document");
        }
        found = (Element) n;
      }
    }
    if (found == null) {
      throw new URIReferenceException("No element with Id '" + id + "' for URI '" + uri + "'");
    }
    return found;
  }

  private static boolean hasId(Element e, String id) {
    return id.equals(e.getAttributeNS(null, "Id")) || id.equals(e.getAttributeNS(null, "ID"))
        || id.equals(e.getAttributeNS(null, "id"));
  }

  /**
   * Resolves the URI against the context's base URI (or the document's URI) and reads it whole.
   */
  private static Data external(String uri, Node here, XMLCryptoContext ctx) throws URIReferenceException {
    java.net.URI target;
    try {
      target = new java.net.URI(uri);
      if (!target.isAbsolute()) {
        String base = (ctx != null) ? ctx.getBaseURI() : null;
        if (base == null && here != null) {
          base = DOMUtils.getOwnerDocument(here).getDocumentURI();
        }
        if (base == null) {
          throw new URIReferenceException("Relative URI '" + uri + "' and no base URI");
        }
        target = new java.net.URI(base).resolve(target);
      }
    } catch (URISyntaxException e) {
      throw new URIReferenceException("Invalid URI '" + uri + "'", e);
    }
    try {
      URLConnection c = target.toURL().openConnection();
      c.setConnectTimeout(TIMEOUT_MILLIS);
      c.setReadTimeout(TIMEOUT_MILLIS);
      byte[] bytes;
      try (InputStream in = c.getInputStream()) {
        bytes = in.readAllBytes();
      }
      String type = c.getContentType();
      if ("content/unknown".equals(type)) {
        type = null;
      }
      return new OctetStreamData(new ByteArrayInputStream(bytes), target.toString(), type);
    } catch (IOException | IllegalArgumentException e) {
      throw new URIReferenceException("Cannot read '" + target + "': " + e, e);
    }
  }
}
