package iaik.xml.crypto.xades.timestamp.impl;

import iaik.xml.crypto.xades.timestamp.TimeStampToken;

/**
 * Abstract base class of the time-stamp token implementations.
 */
public abstract class TimeStampTokenImpl implements TimeStampToken {

}
