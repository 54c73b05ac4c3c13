package iaik.xml.crypto.xades.impl;

import iaik.asn1.structures.AlgorithmID;
import iaik.tsp.MessageImprint;
import iaik.tsp.TimeStampReq;
import iaik.xml.crypto.xades.timestamp.TimeStampException;
import iaik.xml.crypto.xades.timestamp.TimeStampProcessor;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.crypto.OctetStreamData;

/**
 * Base class for <code>TimeStampProcessor</code> implementations using TSP.
 *
 */
public abstract class TSPTimeStampProcessor implements TimeStampProcessor {

	public abstract TimeStampToken timeStamp(OctetStreamData octetStreamData)
			throws TimeStampException;
	
	/**
     * Calculates the SHA-256 message imprint of the octet stream passed.
     *
     * @param octetStreamData	the data to be hashed
     * @return the SHA-256 <code>MessageImprint</code> of the data
     * @throws TimeStampException if the digest cannot be calculated
     */
    protected MessageImprint calculateMessageImprint(OctetStreamData octetStreamData)
    		throws TimeStampException {
    	
		InputStream inputStream = octetStreamData.getOctetStream();
		MessageDigest digester = null;
		try {
			digester = MessageDigest.getInstance("SHA-256"); //$NON-NLS-1$
		}
		catch (NoSuchAlgorithmException nsae) {
			throw new TimeStampException("Faild to calculate digest from given input, " + nsae.getMessage(), nsae); //$NON-NLS-1$
		}
    	DigestInputStream digestInputStream = new DigestInputStream(inputStream, digester);
    	
		// iterate over digestInputStream
		byte[] buf = new byte[4096];
		try {
			while (digestInputStream.read(buf) != -1) {
			}
		}
		catch (IOException ioe) {
			throw new TimeStampException("Failed to calculate digest from given input", ioe); //$NON-NLS-1$
		}
		
		byte[] hashedMessage = digester.digest();
		return new MessageImprint(AlgorithmID.sha256, hashedMessage);
    }

    /**
     * Creates a {@link TimeStampReq} for the message imprint passed
     *
     * @param messageImprint	the hash imprint for which a <code>TimeStampReq</code> should be created 
     * @return TimeStampReq the new <code>TimeStampReq</code>
     * @see MessageImprint
     */
    protected TimeStampReq createTimeStampReq(MessageImprint messageImprint) {
    	
    	if (messageImprint == null) {
			throw new NullPointerException("Argument 'messageImprint' must not be null"); //$NON-NLS-1$
		}
    	
    	TimeStampReq timeStampReq = new TimeStampReq(messageImprint);
		// request the server the include his certificate in the reply 
    	timeStampReq.setCertReq(true);
		return timeStampReq;
	}

}
