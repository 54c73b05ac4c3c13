/*
 * Models a CommitmentTypeIndication: one commitment type identifier, plus either a set of object
 * references or the AllSignedDataObjects marker, plus optional qualifiers. A null or empty
 * objectReferences_ encodes the AllSignedDataObjects case, and isAllSignedDataObjects,
 * getObjectReferences and marshal all branch on that. When parsing, unmarshalStructures filters
 * the children to the XAdES v1.3.2 namespace and feeds them to putChildStructure, which routes
 * each one to its field by type. Marshalling writes the children in a fixed order:
 * CommitmentTypeId, then the references or the marker, then the qualifiers.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.CommitmentTypeIndication;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommitmentTypeIndicationImpl extends XadesDOMStructure implements CommitmentTypeIndication {
    
    /**
     * Required, and always marshalled under the local name CommitmentTypeId.
     */
    private ObjectIdentifierImpl commitmentTypeId_;
    /**
     * Null or empty means the indication covers all signed data objects.
     */
    private List objectReferences_;
    /**
     * Null when no qualifiers are present, in which case no qualifiers element is written.
     */
    private CommitmentTypeQualifiersImpl commitmentTypeQualifiers_;

    public CommitmentTypeIndicationImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        
        unmarshal(context);
        
        // The identifier is the only mandatory child, so only its absence is rejected.
        if (this.commitmentTypeId_ == null) {
            throw new MarshalException("The content of element '" + node + "' is not complete.");
        }

    }
    
    public CommitmentTypeIndicationImpl(ObjectIdentifierImpl commitmentTypeId, List objectReferences, List commitmentTypeQualifiers) {
        if (commitmentTypeId == null) {
            throw new NullPointerException("Argument 'commitmentTypeId' must not be null.");
        }
        
        this.commitmentTypeId_ = commitmentTypeId;
        // Changes the local name on the caller's object, so the same instance marshals as
        // CommitmentTypeId from then on.
        this.commitmentTypeId_.setLocalName("CommitmentTypeId");
        
        // An empty list is normalised to null, so both mean AllSignedDataObjects.
        if (objectReferences == null || objectReferences.isEmpty()) {
            this.objectReferences_ = null;
        }
        else {
            this.objectReferences_ = new ArrayList(objectReferences.size());
            Iterator it = objectReferences.iterator();
            while (it.hasNext()) {
                // Each entry must be a String URI; any other element type fails the cast with
                // ClassCastException.
                String uri = (String) it.next();
                this.objectReferences_.add(new ObjectReferenceImpl(uri));
            }
        }
        
        // Null and empty qualifier lists both leave the field null.
        if (commitmentTypeQualifiers == null || commitmentTypeQualifiers.isEmpty()) {
            // nothing to do
        }
        else {
            this.commitmentTypeQualifiers_ = new CommitmentTypeQualifiersImpl(commitmentTypeQualifiers);
        }
    }

    public ObjectIdentifier getCommitmentTypeId() {
        return this.commitmentTypeId_;
    }

    public List getObjectReferences() {
        // Returns null rather than an empty list in the all-objects case. Example: built with an
        // empty reference list, this returns null and isAllSignedDataObjects is true.
        return this.isAllSignedDataObjects() ? null : Collections.unmodifiableList(this.objectReferences_);
    }

    public boolean isAllSignedDataObjects() {
        return this.objectReferences_ == null || this.objectReferences_.isEmpty();
    }

    public List getCommitmentTypeQualifiers() {
        // Null when there are no qualifiers, otherwise a read-only view from the qualifiers
        // structure.
        return this.commitmentTypeQualifiers_ == null ? null : this.commitmentTypeQualifiers_.getQualifiers();
    }

    public String getLocalName() {
        return "CommitmentTypeIndication";
    }
    
    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Node node = super.marshal(context, parent, nextSibling);
        
        // Uses super.putChildStructure rather than this class's override. The override would
        // append each ObjectReferenceImpl to objectReferences_ again, which, inside the loop
        // below, would modify the list while it is being iterated.
        super.putChildStructure(this.commitmentTypeId_);
        this.commitmentTypeId_.marshal(context, this.getNode(), null);
        
        // References and the AllSignedDataObjects marker never both appear, because the choice
        // depends on a single test.
        if (!this.isAllSignedDataObjects()) {
            Iterator it = this.objectReferences_.iterator();
            while (it.hasNext()) {
                ObjectReferenceImpl objectReference = (ObjectReferenceImpl) it.next();
                super.putChildStructure(objectReference);
                objectReference.marshal(context, this.getNode(), null);
            }
        }
        else {
            // The marker has no structure object, so it is built directly as an empty element in
            // the v1.3.2 namespace. It uses the context's prefix for that namespace, or the
            // default prefix if none is mapped.
            Document doc = DOMUtils.getOwnerDocument(parent);
            String namespacePrefix = context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", context.getDefaultNamespacePrefix());
            Element refElement = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", this.getQualifiedName(namespacePrefix, "AllSignedDataObjects"));
            node.appendChild(refElement);
        }
        
        // Qualifiers are written last so that they follow the references or the marker.
        if (this.commitmentTypeQualifiers_ != null) {
            super.putChildStructure(this.commitmentTypeQualifiers_);
            this.commitmentTypeQualifiers_.marshal(context, this.getNode(), null);
        }
        
        return node;
    }
    
    protected void unmarshalStructures(NodeList nodes, DOMCryptoContext context) throws MarshalException {
        if (nodes == null) {
            return;
        }
        int length = nodes.getLength();
        for (int i = 0; i < length; i++) {
            Node childNode = nodes.item(i);
            // Children that are not elements, or that lie outside the v1.3.2 namespace, are
            // ignored.
            if (childNode.getNodeType() != Node.ELEMENT_NODE 
                    || !"http://uri.etsi.org/01903/v1.3.2#".equals(childNode.getNamespaceURI())) {
                continue;
            }
            // The marker resets the references to null. If it follows ObjectReference children,
            // the references read before it are discarded.
            if (childNode.getLocalName().equals("AllSignedDataObjects")) {
                this.objectReferences_ = null;
            }
            else {
                DOMStructure childStructure = getInstance(childNode, context);
                // Children for which getInstance returns null are skipped.
                if (childStructure != null) {
                    putChildStructure(childStructure);
                }
            }
        }
    }
    
    protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
        super.putChildStructure(childStructure);
        
        if (childStructure instanceof ObjectIdentifierImpl) {
            // A later identifier child replaces an earlier one.
            this.commitmentTypeId_ = (ObjectIdentifierImpl) childStructure;
        }
        else if (childStructure instanceof ObjectReferenceImpl) {
            // The list is created on first use, so an element with no ObjectReference children
            // keeps it null, meaning all objects.
            if (this.objectReferences_ == null) {
                this.objectReferences_ = new ArrayList();
            }
            this.objectReferences_.add(childStructure);
        }
        else if (childStructure instanceof CommitmentTypeQualifiersImpl) {
            this.commitmentTypeQualifiers_ = (CommitmentTypeQualifiersImpl) childStructure;
        }
    }

}
