package iaik.xml.crypto.xades;

import static org.junit.Assert.*;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import org.junit.Test;
import org.w3c.dom.Document;

public class SmokeTest {
  @Test
  public void besSignReadValidate() throws Exception {
    TestPki pki = new TestPki("Test CA");
    Document doc = XAdESTestSupport.signBES(pki, null);
    System.out.println(XAdESTestSupport.serialize(doc));
    DOMValidateContext[] ctx = new DOMValidateContext[1];
    XAdESSignature sig = XAdESTestSupport.readBack(doc, ctx);
    assertTrue(sig.validate(ctx[0]));
    assertNotNull(sig.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSigningTime());
  }
}
