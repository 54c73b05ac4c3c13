package iaik.xml.crypto.xades.impl.alg.transform;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * Provides a JSR105 (JavaTM API for XML Digital Signature) compliant implementation
 * for the SPDocDigestAsInSpecification transform.
 *
 */
public class XAdESProvider extends Provider {

    /**
     * The version of the XAdESProvider
     */
    public static final double VERSION = 1.0;

    private static final String NAME = "IAIK-XAdES";

    private static final String INFO = "IAIK-XAdES v" + VERSION;

    /**
     * Default constructor which initializes the XAdESProvider.
     */
    public XAdESProvider() {
        super(NAME, VERSION, INFO);

        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                XAdESProvider.this.addAlgorithms();
                return null;
            }
        });
    }

    /**
     * Adds an additional implementation
     */
    @SuppressWarnings("unchecked")
    private void addAlgorithms() {
        put("TransformService." + SPDocDigestAsInSpecificationTransformService.TRANSFORM_URI,
                "iaik.xml.crypto.xades.impl.alg.transform.SPDocDigestAsInSpecificationTransformService");
    }

}
