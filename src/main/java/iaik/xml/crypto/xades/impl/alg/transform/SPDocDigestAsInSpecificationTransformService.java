package iaik.xml.crypto.xades.impl.alg.transform;

import iaik.xml.crypto.alg.transform.TransformServiceImpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.TransformException;

/**
 * Transform service for the "SPDocDigestAsInSpecification" (SignaturePolicyDocument Digest As In Specification) transform.
 * This is a "special" transform which actually is no real transform as it does not transform the signed
 * data (as e.g. Canonicalization) but changes the way the hash value is calculated.
 * Futher informations can be found in the eTSI Technical Specification
 * ETSI TS 101 903 V.1.3.2 (XADES), section G.1
 */
public class SPDocDigestAsInSpecificationTransformService extends TransformServiceImpl {

    /**
     * The transform URI.
     */
    public static final String TRANSFORM_URI =
            "http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification";

    /**
     * Accepts only a <code>null</code> parameter spec.
     * 
     * @see {@link javax.xml.crypto.dsig.spec.TransformParameterSpec}
     */
    protected void setParameterSpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {

        if (params != null) {
            throw new InvalidAlgorithmParameterException("TransformParameterSpec '" + params.getClass().getName()
                    + "' not supported by " + this.getClass().getName() + ".");
        }
    }

    /**
     * Accepts only a <code>null</code> or empty parameter list.
     */
    protected void setParameterSpec(List params) throws InvalidAlgorithmParameterException {

        if (params != null && params.size() != 0) {
            throw new InvalidAlgorithmParameterException("TransformParameterSpec '" + params.getClass().getName()
                    + "' not supported by " + this.getClass().getName() + ".");
        }
    }

    /**
     * Overrides the super class method without calling it.<br>
     * This method always returns an empty list
     *
     * @see javax.xml.crypto.dsig.Transform#getAlgorithmParameters()
     */
    public List getAlgorithmParameters() {
        return new ArrayList();
    }

    /**
     * Overrides the super class method without calling it.<br>
     * This method always returns <code>null</code>
     *
     * @see javax.xml.crypto.dsig.Transform#getParameterSpec()
     */
    public AlgorithmParameterSpec getParameterSpec() {
        return null;
    }

    /**
     * Overrides the super class method without calling it.<br>
     * This method always throws a {@link javax.xml.crypto.dsig.TransformException}
     *
     * @see javax.xml.crypto.dsig.Transform#transform(Data, XMLCryptoContext)
     */
    public Data transform(Data data, XMLCryptoContext context) throws TransformException {
        throw new TransformException("The transformation performed with the \"" + TRANSFORM_URI
                + "\" transform is out of scope of XMLDSIG.");
    }

}
