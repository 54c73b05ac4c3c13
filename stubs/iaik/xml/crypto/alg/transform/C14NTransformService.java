// Stand-in for the outside class iaik.xml.crypto.alg.transform.C14NTransformService: only the members this project calls; canonicalization is the JDK "XMLDSig" provider's TransformService for the same URI.
package iaik.xml.crypto.alg.transform;

import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

/**
 * A canonicalization TransformService that is also a CanonicalizationMethod. A provider registers
 * it under each c14n URI; TransformService.getInstance then sets that URI as its algorithm, and
 * every call goes to the JDK's service for the same URI.
 */
public class C14NTransformService extends TransformService implements CanonicalizationMethod {

  private TransformService jdk_;

  public C14NTransformService() {
  }

  private TransformService jdk() {
    if (jdk_ == null) {
      try {
        jdk_ = TransformService.getInstance(getAlgorithm(), "DOM", Security.getProvider("XMLDSig"));
      } catch (NoSuchAlgorithmException e) {
        throw new IllegalStateException("No JDK canonicalization for " + getAlgorithm(), e);
      }
    }
    return jdk_;
  }

  public void init(TransformParameterSpec params) throws InvalidAlgorithmParameterException {
    jdk().init(params);
  }

  public void init(XMLStructure parent, XMLCryptoContext context) throws InvalidAlgorithmParameterException {
    jdk().init(parent, context);
  }

  public void marshalParams(XMLStructure parent, XMLCryptoContext context) throws MarshalException {
    jdk().marshalParams(parent, context);
  }

  public AlgorithmParameterSpec getParameterSpec() {
    return jdk().getParameterSpec();
  }

  public Data transform(Data data, XMLCryptoContext context) throws TransformException {
    return jdk().transform(data, context);
  }

  public Data transform(Data data, XMLCryptoContext context, OutputStream os) throws TransformException {
    return jdk().transform(data, context, os);
  }

  public boolean isFeatureSupported(String feature) {
    return jdk().isFeatureSupported(feature);
  }
}
