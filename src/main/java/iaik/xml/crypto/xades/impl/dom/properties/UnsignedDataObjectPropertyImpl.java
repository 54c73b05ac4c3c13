package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.UnsignedDataObjectProperty;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Implementation of the UnsignedDataObjectProperty interface.
 */
public class UnsignedDataObjectPropertyImpl extends AnyType implements
    UnsignedDataObjectProperty {
  /**
   * Creates a new UnsignedDataObjectProperty object from the Element specified by
   * <code>node</code>.
   * 
   * @param context
   * @param node
   *          The node to create from.
   * @throws MarshalException
   */
  public UnsignedDataObjectPropertyImpl(DOMCryptoContext context, Node node)
      throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // Unmarshalling runs only after the context check, which Java allows only after super(node).
    this.unmarshal(context);
  }

  public UnsignedDataObjectPropertyImpl(List content) {
    // The content list is handed to AnyType unchanged.
    super(content);
  }

  public String getLocalName() {
    return "UnsignedDataObjectProperty";
  }
}
