// Stand-in for the outside class iaik.xml.crypto.dsig.keyinfo.KeyInfoFactory: KeyInfo objects are KeyInfoImpl, everything else is made by the JDK's "XMLDSig" KeyInfoFactory.
package iaik.xml.crypto.dsig.keyinfo;

import iaik.xml.crypto.utils.URIDereferencerImpl;

import java.math.BigInteger;
import java.security.KeyException;
import java.security.PublicKey;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyName;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.PGPData;
import javax.xml.crypto.dsig.keyinfo.RetrievalMethod;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;

/**
 * The DOM KeyInfoFactory of XSecProvider.
 */
public class KeyInfoFactory extends javax.xml.crypto.dsig.keyinfo.KeyInfoFactory {

  private final javax.xml.crypto.dsig.keyinfo.KeyInfoFactory jdk_ = KeyInfoImpl.jdkFactory();

  public KeyInfo newKeyInfo(List content) {
    return new KeyInfoImpl(content, null);
  }

  public KeyInfo newKeyInfo(List content, String id) {
    return new KeyInfoImpl(content, id);
  }

  public KeyName newKeyName(String name) {
    return jdk_.newKeyName(name);
  }

  public KeyValue newKeyValue(PublicKey key) throws KeyException {
    return jdk_.newKeyValue(key);
  }

  public PGPData newPGPData(byte[] keyId) {
    return jdk_.newPGPData(keyId);
  }

  public PGPData newPGPData(byte[] keyId, byte[] keyPacket, List other) {
    return jdk_.newPGPData(keyId, keyPacket, other);
  }

  public PGPData newPGPData(byte[] keyPacket, List other) {
    return jdk_.newPGPData(keyPacket, other);
  }

  public RetrievalMethod newRetrievalMethod(String uri) {
    return jdk_.newRetrievalMethod(uri);
  }

  public RetrievalMethod newRetrievalMethod(String uri, String type, List transforms) {
    return jdk_.newRetrievalMethod(uri, type, transforms);
  }

  public X509Data newX509Data(List content) {
    return jdk_.newX509Data(content);
  }

  public X509IssuerSerial newX509IssuerSerial(String issuerName, BigInteger serialNumber) {
    return jdk_.newX509IssuerSerial(issuerName, serialNumber);
  }

  public boolean isFeatureSupported(String feature) {
    if (feature == null) {
      throw new NullPointerException();
    }
    return false;
  }

  public URIDereferencer getURIDereferencer() {
    return new URIDereferencerImpl();
  }

  /**
   * Reads a ds:KeyInfo element given as javax DOMStructure.
   */
  public KeyInfo unmarshalKeyInfo(XMLStructure xmlStructure) throws MarshalException {
    if (xmlStructure == null) {
      throw new NullPointerException("Argument 'xmlStructure' must not be null");
    }
    return new KeyInfoImpl(new iaik.xml.crypto.dom.DOMCryptoContext(),
        ((javax.xml.crypto.dom.DOMStructure) xmlStructure).getNode());
  }
}
