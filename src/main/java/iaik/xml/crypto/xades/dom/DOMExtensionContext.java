package iaik.xml.crypto.xades.dom;

import iaik.xml.crypto.dom.DOMCryptoContext;
import iaik.xml.crypto.xades.XMLExtendContext;
import iaik.xml.crypto.xades.impl.dom.properties.CounterSignatureImpl;

import java.util.Iterator;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.URIDereferencer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An extension of the <code>DOMCryptoContext</code> class; it includes additional
 * properties/preferences for XAdES (like XAdES version). This class has two
 * modes: Either it can be used as an independent DOMCryptoContext. An instance of
 * this class can then be used for signing/verifying. Or it can be used as a wrapper
 * of a <code>javax.xml.crypto.dom.DOMCryptoContext</code>. Then this class will
 * delegate the method calls to the wrapped instance.
 * Inside the implementation we distinguish between these two modes: The
 * internal field <code>parentContext_</code> indicates whether the instance acts
 * as an independent DOMCryptoContext or as wrapper of a DOMCryptoContext.
 */

public class DOMExtensionContext extends DOMCryptoContext implements XMLExtendContext{

    /**
     *  The property for the XAdES version.
     */
    public final static String XADES_VERSION = "iaik.xml.crypto.xades.VERSION".intern();

    /**
     * Runs the superclass defaults first, so the XAdES version set afterwards overrides any
     * same-named entry they may hold.
     */
    @Override
    protected void setDefaultProperties() {
        super.setDefaultProperties();
        this.setProperty(XADES_VERSION, "1.4.2");
    }
    // if an instance of this class should act as a wrapper of a  javax.xml.crypto.dom.DOMCryptoContext
    // instance this will be hold in parentContext_
    private javax.xml.crypto.dom.DOMCryptoContext parentContext_;
    /**
     * Default constructor. Will initialize all the properties with the default values.
     */
    public DOMExtensionContext(){
        super();
    }

    /**
     * This constructor instantiates a new instance that acts as a wrapper of the
     * given <code>javax.xml.crypto.dom.DOMCryptoContext</code>.
     * <p>
     * @param parentContext The context this instance delegates to.
     */
    public DOMExtensionContext(javax.xml.crypto.dom.DOMCryptoContext parentContext){
        // Calls the superclass with false rather than using the no-argument constructor.
        super(false);
        // Runs while parentContext_ is still null, so any overridden method reached on this object
        // during this call acts on the local state, not the parent.
        this.setDefaultsIfNotSet(parentContext);
        this.parentContext_ = parentContext;
    }

    /**
     * Creates a context for computing a counter signature based on this context.
     *
     * @param csKeySelector the key selector for the counter signature; must not be null
     * @param parent the parent node of the counter signature
     * @return the new counter sign context
     */
    public CounterSignatureImpl.DOMCounterSignContext createCounterSignContext(KeySelector csKeySelector, Node parent){

        // Fails before the counter sign context is built.
        if(csKeySelector == null){
            throw new NullPointerException("csKeySelector cannot be null");
        }

        return new CounterSignatureImpl.DOMCounterSignContext(this, csKeySelector, parent);

    }

    /**
     * Every override below follows one rule: when parentContext_ is null this instance is an
     * independent context, otherwise the call goes to the wrapped context.
     */
    @Override
    public String getBaseURI() {
        if (this.parentContext_ == null){
            return super.getBaseURI();
        }else{
            return this.parentContext_.getBaseURI();
        }
    }

    @Override
    public String getDefaultNamespacePrefix() {
        if(this.parentContext_ == null){
            return super.getDefaultNamespacePrefix();
        }else{
            return this.parentContext_.getDefaultNamespacePrefix();
        }
    }

    @Override
    public KeySelector getKeySelector() {
        if(this.parentContext_ == null){
            return super.getKeySelector();
        }else{
            return this.parentContext_.getKeySelector();
        }
    }

    @Override
    public String getNamespacePrefix(String namespaceURI, String defaultPrefix) {
        if(this.parentContext_ == null){
            return super.getNamespacePrefix(namespaceURI, defaultPrefix);
        }else{
            return this.parentContext_.getNamespacePrefix(namespaceURI, defaultPrefix);
        }
    }

    @Override
    public Object getProperty(String name) {
        if(this.parentContext_ == null){
            return super.getProperty(name);
        }else{
            return this.parentContext_.getProperty(name);
        }
    }

    @Override
    public URIDereferencer getURIDereferencer() {
       if(this.parentContext_ == null){
            return super.getURIDereferencer();
        }else{
            return this.parentContext_.getURIDereferencer();
        }
    }

    /**
     * In wrapper mode the hash is the wrapped context's hash, which keeps it consistent with
     * equals, where a wrapper compares equal to its wrapped context.
     */
    @Override
    public int hashCode() {
        if(this.parentContext_ == null){
            return super.hashCode();
        }else{
            return this.parentContext_.hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // In wrapper mode, two wrappers are equal when their wrapped contexts are equal, and a
        // wrapper is equal to a plain context that equals its wrapped one.
        if (this == obj) return true;
        if(this.parentContext_ == null){
            return super.equals(obj);
        }else{
            if(obj instanceof DOMExtensionContext){
                return this.parentContext_.equals(((DOMExtensionContext)obj).parentContext_);
            }else if(obj instanceof javax.xml.crypto.dom.DOMCryptoContext){
                return this.parentContext_.equals(obj);
            }else{
                return false;
            }
        }
    }

    @Override
    public Iterator iterator() {
        if(this.parentContext_ == null){
            return super.iterator();
        }else{
            return this.parentContext_.iterator();
        }
    }


    @Override
    public Object put(Object key, Object value) {
        // Only a wrapped context of the iaik DOMCryptoContext type receives the entry; with any
        // other wrapped context, or none, it is stored locally.
        if(this.parentContext_ != null && this.parentContext_ instanceof DOMCryptoContext){
            return parentContext_.put(key, value);
        }else{
            return super.put(key, value);
        }
    }
    @Override
    public Object get(Object key) {
        // With a wrapped context of another type, entries stored locally by put are looked up
        // first, and the wrapped context is asked only when nothing local is found.
        if(this.parentContext_ == null){
            return super.get(key);
        }else if(!(this.parentContext_ instanceof DOMCryptoContext)){
            Object result = super.get(key);
            if(result != null){
                return result;
            }
        }
        return this.parentContext_.get(key);
    }

    @Override
    public Element getElementById(String idValue) {
        // Same lookup order as get: with a wrapped context of another type, the local lookup is
        // tried first, then the wrapped context.
        if(this.parentContext_ == null){
            return super.getElementById(idValue);
        }else if(!(this.parentContext_ instanceof DOMCryptoContext)){
            Element result = super.getElementById(idValue);
            if(result != null){
                return result;
            }
        }
        return this.parentContext_.getElementById(idValue);
    }

    @Override
    public String putNamespacePrefix(String namespaceURI, String prefix) {
        if(this.parentContext_ == null){
            return super.putNamespacePrefix(namespaceURI, prefix);
        }else{
            return this.parentContext_.putNamespacePrefix(namespaceURI, prefix);
        }
    }

    @Override
    public void setBaseURI(String baseURI) {
        if(this.parentContext_ == null){
            super.setBaseURI(baseURI);
        }else{
            this.parentContext_.setBaseURI(baseURI);
        }
    }

    @Override
    public void setDefaultNamespacePrefix(String defaultPrefix) {
        if(this.parentContext_ == null){
            super.setDefaultNamespacePrefix(defaultPrefix);
        }else{
            this.parentContext_.setDefaultNamespacePrefix(defaultPrefix);
        }
    }

    @Override
    public void setIdAttributeNS(Element element, String namespaceURI, String localName) {
        if(this.parentContext_ == null){
            super.setIdAttributeNS(element, namespaceURI, localName);
        }else{
            this.parentContext_.setIdAttributeNS(element, namespaceURI, localName);
        }
    }

    @Override
    public void setKeySelector(KeySelector ks) {
        if(this.parentContext_ == null){
            super.setKeySelector(ks);
        }else{
            this.parentContext_.setKeySelector(ks);
        }
    }

    @Override
    public Object setProperty(String name, Object value) {
        // In wrapper mode properties, including XADES_VERSION, are read and written on the wrapped
        // context, so the local defaults are not seen there.
        if(this.parentContext_ == null){
            return super.setProperty(name, value);
        }else{
            return this.parentContext_.setProperty(name, value);
        }
    }

    @Override
    public void setURIDereferencer(URIDereferencer dereferencer) {
        if(this.parentContext_ == null){
            super.setURIDereferencer(dereferencer);
        }else{
            this.parentContext_.setURIDereferencer(dereferencer);
        }
    }

    @Override
    public String toString() {
        if(this.parentContext_ == null){
            return super.toString();
        }else{
            return this.parentContext_.toString();
        }
    }



}
