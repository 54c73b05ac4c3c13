// Stand-in for the outside class iaik.ixsil.algorithms.TransformImplCanonicalXML: only the members this project calls; Canonical XML 1.0 (without comments) is the JDK "XMLDSig" provider's TransformService.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;

/**
 * Canonicalizes the input node set with inclusive Canonical XML 1.0, comments omitted.
 */
public class TransformImplCanonicalXML extends Transform {

  public TransformImplCanonicalXML() {
  }

  public InputStream transform() throws AlgorithmException {
    List nodes = new ArrayList(input_.getLength());
    for (int i = 0; i < input_.getLength(); i++) {
      nodes.add(input_.item(i));
    }
    NodeSetData nodeSet = nodes::iterator;
    try {
      TransformService c14n = TransformService.getInstance(CanonicalizationMethod.INCLUSIVE, "DOM",
          Security.getProvider("XMLDSig"));
      c14n.init(null);
      return ((OctetStreamData) c14n.transform(nodeSet, null)).getOctetStream();
    } catch (GeneralSecurityException e) {
      throw new AlgorithmException("Canonical XML not available", e);
    } catch (TransformException e) {
      throw new AlgorithmException("Canonicalization failed: " + e.getMessage(), e);
    }
  }
}
