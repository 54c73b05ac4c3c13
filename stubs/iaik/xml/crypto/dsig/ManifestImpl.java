// Stand-in for the outside class iaik.xml.crypto.dsig.ManifestImpl: only the members this project calls; each reference is a ReferenceImpl (JDK transforms, java.security digests).
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * ds:Manifest: a list of references.
 */
public class ManifestImpl extends DOMStructure implements Manifest {

  private final List references_ = new ArrayList();

  private String id_;

  /**
   * @param references ReferenceImpl objects, at least one
   */
  public ManifestImpl(List references, String id) {
    if (references == null) {
      throw new NullPointerException("Argument 'references' must not be null");
    }
    if (references.isEmpty()) {
      throw new IllegalArgumentException("A Manifest needs at least one reference");
    }
    for (Iterator it = references.iterator(); it.hasNext();) {
      references_.add((ReferenceImpl) it.next());
    }
    id_ = id;
  }

  public ManifestImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  public List getReferences() {
    return Collections.unmodifiableList(references_);
  }

  public String getId() {
    return id_;
  }

  /**
   * Digests every reference, in order.
   */
  public void generateReferences(DOMCryptoContext context) throws XMLSignatureException {
    for (Iterator it = references_.iterator(); it.hasNext();) {
      ((ReferenceImpl) it.next()).generateReference(context);
    }
  }

  public String getLocalName() {
    return "Manifest";
  }

  protected List getChildStructures() {
    List list = super.getChildStructures();
    list.addAll(references_);
    return list;
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException {
    super.putChildStructure(child);
    if (child instanceof ReferenceImpl) {
      references_.add(child);
    }
  }

  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    return newIdAttribute(element, id_);
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    id_ = unmarshalIDAttribute(attributes, context, "Id");
  }
}
