// Stand-in for the outside class iaik.xml.crypto.dom.DOMCryptoContext: only the members this project calls; the context itself is the JDK's javax.xml.crypto.dom.DOMCryptoContext.
package iaik.xml.crypto.dom;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A javax DOMCryptoContext that can be made concrete and that knows its default properties.
 */
public class DOMCryptoContext extends javax.xml.crypto.dom.DOMCryptoContext {

  // names of the properties set on this context, so defaults can be copied
  private final Set propertyNames_ = new LinkedHashSet();

  /**
   * A context holding the default properties.
   */
  public DOMCryptoContext() {
    this(true);
  }

  protected DOMCryptoContext(boolean setDefaults) {
    if (setDefaults) {
      setDefaultProperties();
    }
  }

  /**
   * Sets the default properties (the framework itself has none; subclasses add theirs).
   */
  protected void setDefaultProperties() {
  }

  public Object setProperty(String name, Object value) {
    propertyNames_.add(name);
    return super.setProperty(name, value);
  }

  /**
   * Copies every default property that target does not have yet into target.
   */
  protected void setDefaultsIfNotSet(javax.xml.crypto.dom.DOMCryptoContext target) {
    setDefaultProperties();
    for (Iterator it = propertyNames_.iterator(); it.hasNext();) {
      String name = (String) it.next();
      if (target.getProperty(name) == null) {
        target.setProperty(name, super.getProperty(name));
      }
    }
  }
}
