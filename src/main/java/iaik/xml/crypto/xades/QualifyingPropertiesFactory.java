package iaik.xml.crypto.xades;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.NoSuchMechanismException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;

/**
 * A factory for creating XAdES elements. Mechanism specific implementations of 
 * <code>QualifyingPropertiesFactory</code> are accessed by
 * by {@link #getInstance(String, Provider) service provider}.
 */
public abstract class QualifyingPropertiesFactory {

  /**
   * Property name of factory class configurations stored in the JCA
   * properties file of a security provider.
   */
  private static String PROPERTY = "QualifyingPropertiesFactory";

  /**
   * The mechanism type.
   */
  private String mechanismType_;

  /**
   * The provider.
   */
  private Provider provider_;
  
  /**
   * Returns the <code>QualifyingPropertiesFactory</code> of the specified mechanism type, from 
   * the first {@link Security#getProvider(String) provider} supporting a
   * the requested mechanism. This method queries all registered security providers
   * in order of preference.
   * @param mechanismType the mechanism name.
   * @return the new <code>QualifyingPropertiesFactory</code>.
   * @throws NullPointerException if <code>mechanismType</code> is <code>null</code>.
   * @throws NoSuchMechanismException if the specified mechanism is not available.
   */
  public static QualifyingPropertiesFactory getInstance(String mechanismType)
    throws NullPointerException, NoSuchMechanismException {
      
    // Without this check, string concatenation in getImpl would turn null into the key
    // "QualifyingPropertiesFactory.null". The result would be NoSuchMechanismException instead of
    // the documented NullPointerException.
    if (mechanismType == null)
      throw new NullPointerException("Argument 'mechanismType' must not be null");
    
    // A null provider tells findInstance to scan every installed provider in preference order.
    return findInstance(mechanismType, null);
  }
  
  /**
   * Return a <code>QualifyingPropertiesFactory</code> for the specified mechanism from 
   * the specified {@link Provider provider}.
   * @param mechanismType the mechanism name.
   * @param provider the name of the provider.
   * @return the new <code>QualifyingPropertiesFactory</code>
   * @throws NullPointerException if <code>mechanismType</code> or
   * <code>provider</code> is <code>null</code>.
   * @throws NoSuchMechanismException if the <code>provider</code> does not
   * support a <code>QualifyingPropertiesFactory</code> implementation of the requested
   * <code>mechanismType</code>.
   */
  public static QualifyingPropertiesFactory getInstance(String mechanismType, 
      Provider provider)
    throws NullPointerException, NoSuchMechanismException {

    // Checked here for the same reason as in the single-argument overload: getImpl would accept a
    // null mechanism and report it as missing.
    if (mechanismType == null)
      throw new NullPointerException("argument 'mechanismType' must not be null");

    // This check is required because findInstance reads a null provider as "search all providers".
    // Letting null through would silently widen the search instead of failing.
    if (provider == null)
      throw new NullPointerException("argument 'provider' must not be null");

    // Only this provider is consulted, and it does not need to be installed in Security. A class
    // it names that cannot be loaded is reported as NoSuchMechanismException rather than skipped.
    return findInstance(mechanismType, provider);
  }
  
  /**
   * Return a <code>QualifyingPropertiesFactory</code> for the specified mechanism from 
   * the provider with the specified name.
   * @param mechanismType the mechanism name.
   * @param provider the name of the provider.
   * @return the new <code>QualifyingPropertiesFactory</code>
   * @throws NullPointerException if <code>mechanismType</code> or
   * <code>provider</code> is <code>null</code>.
   * @throws NoSuchProviderException if the provider is not registered.
   * @throws NoSuchMechanismException if the <code>provider</code> does not
   * support a <code>QualifyingPropertiesFactory</code> implementation of the requested
   * <code>mechanismType</code>.
   */
  public static QualifyingPropertiesFactory getInstance(String mechanismType, 
      String provider)
    throws NoSuchProviderException, NullPointerException {

    // Checked first for the same reason as in the other overloads.
    if (mechanismType == null)
      throw new NullPointerException("argument 'mechanismType' must not be null");

    // Checked before the lookup so that a null name always yields the documented
    // NullPointerException.
    if (provider == null)
      throw new NullPointerException("argument 'provider' must not be null");

    // Only installed providers can be found by name; Security.getProvider returns null when no
    // installed provider has that name.
    Provider prov = Security.getProvider(provider);
    // The checked NoSuchProviderException separates an unknown provider name from a known provider
    // that lacks the mechanism. The latter surfaces as the unchecked NoSuchMechanismException.
    if (prov == null)
      throw new NoSuchProviderException("cannot find provider '" + provider + "'");

    // From here on, this overload behaves exactly like the Provider overload.
    return findInstance(mechanismType, prov);
  }

  /**
   * Returns a <code>QualifyingPropertiesFactory</code> supporting the default
   * {@link javax.xml.crypto.dom.DOMStructure DOMStructure} (<code>DOM</code>) mechanism.
   * @return a <code>QualifyingPropertiesFactory</code> supporting the default
   * <code>DOM</code> mechanism.
   * @throws NoSuchMechanismException if the <code>DOM</code> mechanism is not available.
   */
  public static QualifyingPropertiesFactory getInstance()
    throws NullPointerException, NoSuchProviderException {

    // Uses the same preference-order scan as getInstance(String) with the fixed mechanism "DOM",
    // which looks up the key "QualifyingPropertiesFactory.DOM". A failure surfaces as the
    // unchecked NoSuchMechanismException.
    return findInstance("DOM", null);
  }

  /**
   * Search for <code>QualifyingPropertiesFactory</code> of the specified mechanism
   * in the given provider or in all providers (<code>provider</code> is 
   * <code>null</code>).
   * @param mechanismType the mechanism, must not be <code>null</code>
   * @param provider the provider, may be <code>null</code>
   */
  private static QualifyingPropertiesFactory findInstance(String mechanismType, 
    Provider provider) {
    
    // qf stays null unless some getImpl call returns an instance. The single null check after both
    // branches therefore covers every no-match case.
    QualifyingPropertiesFactory qf = null;
    // With an explicit provider, only that provider is consulted. A configured but unloadable
    // class is fatal here and is reported with the provider name and the original cause.
    if (provider != null) {
      try {
        qf = getImpl(mechanismType, provider);
      } catch (XMLSignatureException ex) {
        // NoSuchMechanismException is unchecked, so it propagates through every public getInstance
        // method, even where the throws clause omits it.
        throw new NoSuchMechanismException("no such mechanism : " + mechanismType + 
          " for provider " + provider.getName(), ex);
      }  
    } else {
      // Security.getProviders returns the installed providers in preference order, so the first
      // one with a usable class for this mechanism wins. An empty array leaves qf null and ends in
      // the exception below.
      Provider[] provs = Security.getProviders();
      // hit mirrors qf != null and ends the loop at the first match, so a lower-preference
      // provider never overwrites qf.
      boolean hit = false;
      // try all providers in order of preference
      for (int i = 0; (i < provs.length) && (!hit); i++) {
        try {
          // A provider whose entry names a broken class is skipped rather than failing the search,
          // so a later provider can still supply the mechanism. Its exception is discarded, so
          // when nothing matches only the generic message below remains.
          qf = getImpl(mechanismType, provs[i]);
          hit = (qf != null);
        } catch (XMLSignatureException ex) {
          // ignore, try next provider
        }  
      }
    }
    
    // Reached in two cases: the named provider has no entry for the mechanism (getImpl returned
    // null), or no provider in the scan matched. The message names no provider in either case.
    if (qf == null)
      throw new NoSuchMechanismException("mechanism : " + mechanismType + " not available");
    
    return qf;  
  }
 
  /**
   * Search for <code>QualifyingPropertiesFactory</code> of the specified mechanism
   * in the given provider.
   * @param mechanismType the mechanism, must not be <code>null</code>
   * @param provider the provider, must not be <code>null</code>
   * @throws XMLSignatureException if the implementation class is not found or cannot
   * be instantiated.
   */
  private static QualifyingPropertiesFactory getImpl(String mechanismType, 
    Provider provider) throws XMLSignatureException {
      
    // The lookup key is the fixed prefix, a dot and the mechanism name. For example, mechanism
    // "DOM" gives "QualifyingPropertiesFactory.DOM". A provider must register its implementation
    // class name under exactly this key.
    String property = PROPERTY + "." + mechanismType;
    String className = provider.getProperty(property);
    // A missing key means the provider does not offer this mechanism. Returning null instead of
    // throwing lets the caller move on to the next provider. Exceptions are kept for a key that is
    // present but names an unusable class.
    if (className == null)
      return null;

    // Classes named in a provider's properties are loaded through that provider's own class
    // loader. This way an implementation packaged with a provider that was loaded by a custom or
    // child loader is still found.
    ClassLoader classLoader = provider.getClass().getClassLoader();
    try {
      Class implClass;
      
      // A provider loaded by the bootstrap loader reports a null class loader, and calling
      // loadClass on null would throw. In that case Class.forName resolves the name through the
      // loader that defined this factory class.
      if (classLoader != null)
        implClass = classLoader.loadClass(className);
      else
        implClass = Class.forName(className);

      // The configured class needs an accessible no-argument constructor, because
      // Class.newInstance calls it. A class that loads and instantiates but does not extend this
      // factory fails only here, on the cast, after its constructor has already run.
      QualifyingPropertiesFactory qf = 
        (QualifyingPropertiesFactory)implClass.newInstance();
      // The fields are private, so only this class can set them, and they are assigned after the
      // constructor returns. A subclass constructor therefore still sees null from
      // getMechanismType and getProvider.
      qf.mechanismType_ = mechanismType;
      // This records the provider that actually matched. When all providers were scanned,
      // getProvider tells which registered provider won the search.
      qf.provider_ = provider;

      return qf;

    } catch (ClassNotFoundException ex) {
      // Each failure is wrapped in XMLSignatureException with the property key in the message, so
      // the message names the provider entry to correct. findInstance either turns it into
      // NoSuchMechanismException or skips that provider.
      throw new XMLSignatureException("class configured for : " + property + 
        " not found", ex);
    } catch (InstantiationException ex) {
      // Raised for an abstract class, an interface or a class without a no-argument constructor.
      throw new XMLSignatureException("class configured for : " + property + 
        " cannot be instantiated", ex);
    } catch (IllegalAccessException ex) {
      // Raised when the class or its no-argument constructor is not accessible from here.
      throw new XMLSignatureException("class configured for : " + property + 
        " cannot be accessed", ex);
    } catch (SecurityException ex) {
      // Raised when a security manager refuses to load or instantiate the class; it is reported
      // like an access failure.
      throw new XMLSignatureException("class configured for : " + property + 
        " cannot be accessed", ex);
    } catch (ClassCastException ex) {
      // The cast is the only check that the configured class is a QualifyingPropertiesFactory;
      // loading and instantiating have already succeeded when this is reached.
      throw new XMLSignatureException("class configured for : " + property + 
        " is not a " + QualifyingPropertiesFactory.class);
    }
  }
  
  /**
   * Creates a new abstract <code>QualifyingPropertiesFactory</code>.
   */
  protected QualifyingPropertiesFactory() {
  }
  
  /**
   * Returns the mechanism type of this <code>QualifyingPropertiesFactory</code>.
   * @return the mechanism type of this <code>QualifyingPropertiesFactory</code>.
   */
  public final String getMechanismType() {
    // Only getImpl assigns this field, so it is null when the instance was created through a
    // subclass constructor rather than through getInstance. The method is final so subclasses
    // cannot report a different value.
    return mechanismType_;
  }

  /**
   * Returns the {@link Provider provider} of this <code>QualifyingPropertiesFactory</code>.
   * @return the provider of this <code>QualifyingPropertiesFactory</code>.
   */
  public final Provider getProvider() {
    // Follows the same rule as getMechanismType: set only by getImpl, so null for instances
    // constructed directly.
    return provider_;
  }
    
  /**
   * Indicates whether a specified feature is supported.
   * @param feature The feature key identifying the feature. 
   * The name must not be null.
   * @return <code>true</code> if the <code>feature</code> is supported; 
   * <code>false</code> otherwise.
   * @throws NullPointerException If <code>feature</code> is <code>null</code>.
   */
  public abstract boolean isFeatureSupported(String feature);

  /**
   * Return an <code>URIDereferencer</code> that can be used to dereference URIs 
   * that reference XAdES elements (e.g. references to the element 
   * <code>SignatureProperty</code> using the <code>Target</code> attribute). 
   * @return a new <code>URIDereferencer</code> instance.
   */
  public abstract URIDereferencer getURIDereferencer();
  
  /**
   * Creates a <code>SigningTime</code> with the specified date value.
   * @param date the signing time.
   * @return a new <code>SigningTime</code> instance.
   */
  public abstract SigningTime newSigningTime(Date date);
  
  /**
   * Creates a <code>SigningTime</code> with the system time.
   * @return a new <code>SigningTime</code> instance.
   */
  public abstract SigningTime newSigningTime();

  /**
   * Creates a <code>SigningCertificate</code> containing the specified list of 
   * <code>CertID</code>s.
   * @param certIDs the list of <code>CertID</code>s.
   * @return a new <code>SigningCertificate</code> instance.
   */
  public abstract SigningCertificate newSigningCertificate(List certIDs);

  /**
   * Creates a <code>CertID</code> from the specified certificate. The algorithm may
   * be specified by the attribute <code>Algorithm</code> of the 
   * <code>DigestMethod</code>.
   * @param uri the optional URI of the certificate.
   * @param certificate the certificate.
   * @param digestMethod the digest method.
   * @return the new <code>CertID</code>.
   */
  public abstract CertID newCertID(String uri, X509Certificate certificate, 
     DigestMethod digestMethod);

   /**
   * Creates a <code>CertID</code> from the specified <code>IssuerSerial</code>
   * and <code>input</code>. The algorithm
   * may be specified by the attribute <code>Algorithm</code> of the 
   * <code>DigestMethod</code>.
   * @param uri the optional URI of the certificate.
   * @param issuerSerial the <code>IssuerSerial</code>.
   * @param digestMethod the digest method.
   * @param input the input to digest.
   * @return the new <code>CertID</code>.
   */
  public abstract CertID newCertID(String uri, IssuerSerial issuerSerial, 
    DigestMethod digestMethod, InputStream input);

  /**
   * Creates a <code>CertID</code> from the given parameters and the optional 
   * <code>IssuerSerial</code>.
   * @param uri the optional URI of the certificate.
   * @param digestMethod the digest method.
   * @param digestValue the computed certificate digest.
   * @param issuerSerial the <code>IssuerSerial</code>. May be <code>null</code>.
   * @return the new <code>CertID</code>.
   */
  public abstract CertID newCertID(String uri, DigestMethod digestMethod, 
    byte[] digestValue, IssuerSerial issuerSerial);

  /**
   * Creates an <code>IssuerSerial</code> from the specified parameters.
   * @param issuerName the issuer name.
   * @param serialNumber the serial number.
   * @return a new <code>IssuerSerial</code> instance.
   */
  public abstract IssuerSerial newIssuerSerial(String issuerName, 
    BigInteger serialNumber);  

  /**
   * Creates a <code>SigningCertificateV2</code> containing the specified list of 
   * <code>CertIDV2</code>s.
   * @param certIDs the list of <code>CertIDV2</code>s.
   * @return a new <code>SigningCertificateV2</code> instance.
   */
  public abstract SigningCertificateV2 newSigningCertificateV2(List certIDs);

  /**
   * Creates a <code>CertIDV2</code> from the specified certificate. The algorithm may
   * be specified by the attribute <code>Algorithm</code> of the 
   * <code>DigestMethod</code>.
   * @param uri the optional URI of the certificate.
   * @param certificate the certificate.
   * @param digestMethod the digest method.
   * @param addIssuerSerial whether to add the <code>IssuerSerialV2</code> of the
   * certificate to the <code>CertIDV2</code> element.
   * @return the new <code>CertIDV2</code>.
   */
  public abstract CertIDV2 newCertIDV2(String uri, X509Certificate certificate, 
     DigestMethod digestMethod, boolean addIssuerSerial);

  /**
   * Creates an <code>CertIDV2</code>
   * by digesting the specified <code>input</code>. The algorithm
   * may be specified by the attribute <code>Algorithm</code> of the 
   * <code>DigestMethod</code>.
   * @param uri the optional URI of the certificate.
   * @param digestMethod the digest method.
   * @param input the input to digest.
   * @return the new <code>CertIDV2</code>.
   */
  public abstract CertIDV2 newCertIDV2(String uri, DigestMethod digestMethod, 
    InputStream input);
  
  /**
   * Creates a <code>CertIDV2</code> from the specified <code>IssuerSerialV2</code>
   * and <code>input</code>. The algorithm
   * may be specified by the attribute <code>Algorithm</code> of the 
   * <code>DigestMethod</code>.
   * @param uri the optional URI of the certificate.
   * @param issuerSerial the <code>IssuerSerialV2</code> to include.
   * @param digestMethod the digest method.
   * @param input the input to digest.
   * @return the new <code>CertIDV2</code>.
   */
  public abstract CertIDV2 newCertIDV2(String uri, IssuerSerialV2 issuerSerial, 
    DigestMethod digestMethod, InputStream input);

  /**
   * Creates a <code>CertIDV2</code> from the given parameters.
   * @param uri the optional URI of the certificate.
   * @param digestMethod the digest method.
   * @param digestValue the computed certificate digest.
   * @return the new <code>CertIDV2</code>.
   */
  public abstract CertIDV2 newCertIDV2(String uri, DigestMethod digestMethod, 
    byte[] digestValue);
  
  /**
   * Creates a <code>CertIDV2</code> from the given parameters and the optional 
   * <code>IssuerSerialV2</code>.
   * @param uri the optional URI of the certificate.
   * @param digestMethod the digest method.
   * @param digestValue the computed certificate digest.
   * @param issuerSerial the <code>IssuerSerialV2</code>. May be <code>null</code>.
   * @return the new <code>CertIDV2</code>.
   */
  public abstract CertIDV2 newCertIDV2(String uri, DigestMethod digestMethod, 
    byte[] digestValue, IssuerSerialV2 issuerSerial);
  
  /**
   * Creates an <code>IssuerSerialV2</code> from the specified parameters.
   * @param issuerName the issuer name.
   * @param serialNumber the serial number.
   * @return a new <code>IssuerSerialV2</code> instance.
   */
  public abstract IssuerSerialV2 newIssuerSerialV2(String issuerName, 
    BigInteger serialNumber);

  /**
   * Creates an <code>IssuerSerialV2</code> from the specified X.509 certificate.
   * @param certificate the X.509 certificate.
   * @return a new <code>IssuerSerialV2</code> instance.
   */
  public abstract IssuerSerialV2 newIssuerSerialV2(X509Certificate certificate);
  
  /**
   * Creates an <code>ObjectIdentifier</code>.Specify <code>qualifier</code> to 
   * <code>Qualifier.OID_AS_URN</code> if the OID is urn and the URN is encoded
   * in the <code>Identifier</code>
   * of the <code>ObjectIdentifie</code>.
   * @param identifier the identifier.
   * @param qualifier the qualifier. May be <code>null</code>.
   * @param description the description.
   * @param documentationReferences the documentation references. May be 
   * <code>null</code>. 
   * @return a new <code>ObjectIdentifier</code> instance.
   */
  public abstract ObjectIdentifier newObjectIdentifier(String identifier, 
    Identifier.Qualifier qualifier, String description, List documentationReferences);

  /**
   * Creates a <code>SignaturePolicyIdentifier</code> from the specified
   * <code>SignaturePolicyId</code>.
   * @param policyId the <code>SignaturePolicyId</code>.
   * @return a new <code>SignaturePolicyIdentifier</code> instance.
   */
  public abstract SignaturePolicyIdentifier newSignaturePolicyIdentifier(
    SignaturePolicyId policyId);

  /**
   * Creates a <code>SignaturePolicyIdentifier</code> with the special 
   * value "no policy".
   * @return a new <code>SignaturePolicyIdentifier</code> instance.
   */
  public abstract SignaturePolicyIdentifier newSignaturePolicyIdentifier();

  /**
   * Creates a <code>SignaturePolicyId</code>.
   * @param identifier the identifier.
   * @param transforms the <code>Transform</code>s an the policy document. May be 
   * <code>null</code>.
   * @param digestMethod the digest method.
   * @param digestInput the corresponding policy document, to be digested.
   * @param qualifiers the qualifiers. May be <code>null</code>.
   * @return the new <code>SignaturePolicyId</code> instance.
   */
  public abstract SignaturePolicyId newSignaturePolicyId(ObjectIdentifier 
    identifier, List transforms, DigestMethod digestMethod, Data digestInput, 
    List qualifiers); 

  /**
   * Creates a <code>SignaturePolicyId</code> of an implied policy.
   * @param identifier the identifier.
   * @param transforms the <code>Transform</code>s an the policy document. May be 
   * <code>null</code>.
   * @param digestAlgAndValue the digest method and value.
   * @param qualifiers the qualifiers. May be <code>null</code>.
   * @return the new <code>SignaturePolicyId</code> instance.
   */
  public abstract SignaturePolicyId newSignaturePolicyId(ObjectIdentifier 
    identifier, List transforms, DigestAlgAndValue digestAlgAndValue, List qualifiers);
  
  /**
   * Creates a <code>SigPolicyQualifier</code> consisting of the specified list
   * of abstract <code>SigPolicyQualifier</code>s.
   * @param qualifiers the optional list of <code>SigPolicyQualifier</code>s
   * (at least one)
   * @return the new <code>SigPolicyQualifier</code> instance.
   */
  public abstract SigPolicyQualifier newSigPolicyQualifier(List qualifiers);

  /**
   * Creates a <code>SPURI</code> with the specified <code>URI</code>.
   * @param uri the URI.
   * @return the new <code>SPURI</code> instance.
   */
  public abstract SPURI newSPURI(String uri);

  /**
   * Creates a <code>SPUserNotice</code> consisting of the optional specified 
   * <code>NoticeRef</code> and <code>ExplicitText</code>.
   * @param explicitText the <code>ExplicitText</code>. May be <code>null</code>.
   * @param noticeRef the optional <code>NoticeRef</code>. May be <code>null</code>.
   * @return the new <code>SPUserNotice</code> instance.
   */
  public abstract SPUserNotice newSPUserNotice(String explicitText, 
    NoticeRef noticeRef);

  /**
   * Creates a <code>NoticeRef</code> with the mandatory attributes 
   * <code>Organization</code> and <code>NoticeNumbers</code> .
   * @param organization the <code>Organization</code>.
   * @param noticeNumbers the list of notice numbers. May not be 
   * <code>null</code>, must have at least one entry.
   * @return the new <code>NoticeRef</code> instance.
   */
  public abstract NoticeRef newNoticeRef(String organization, List noticeNumbers);  

  /**
   * Creates a <code>SPDocSpecification</code> containing the specified identifier,
   * optional qualifier, description and the optional specified 
   * <code>DocumentationReferences</code>.
   * @param identifier the identifier.
   * @param qualifier the qualifier. May be <code>null</code>.
   * @param description the description.
   * @param documentationReferences the optional documentation references
   * (at least one). May be <code>null</code>.
   * @return the new <code>SPDocSpecification</code> instance.
   */
  public abstract SPDocSpecification newSPDocSpecification(String identifier, 
    Identifier.Qualifier qualifier, String description, List documentationReferences); 
  
  /**
   * Creates a <code>SignaturePolicyStore</code> referring to the referenced signature
   * policy document using a URI.
   * @param spDocSpecification the <code>SPDocSpecification</code>.
   * @param sigPolDocLocalURI the content of the SigPolDocLocalURI element.
   * @return the new <code>SignaturePolicyStore</code> instance.
   */
  public abstract SignaturePolicyStore newSignaturePolicyStore(
    SPDocSpecification spDocSpecification, String sigPolDocLocalURI);
  
  /**
   * Creates a <code>SignaturePolicyStore</code> with the actual signature policy 
   * document contained as document embedded in the BASE64 encoded 
   * <code>SignaturePolicyDocument</code>.
   * @param spDocSpecification the <code>SPDocSpecification</code>.
   * @param signaturePolicyDocument the signature policy document.
   * @return the new <code>SignaturePolicyStore</code> instance.
   */
  public abstract SignaturePolicyStore newSignaturePolicyStore(
    SPDocSpecification spDocSpecification, byte[] signaturePolicyDocument);

  /**
   * Creates a <code>SignaturePolicyStore</code> with the actual signature policy 
   * document contained as document embedded in the BASE64 encoded 
   * <code>SignaturePolicyDocument</code>.
   * @param spDocSpecification the <code>SPDocSpecification</code>.
   * @param input an input stream containing the signature policy document.
   * @return the new <code>SignaturePolicyStore</code> instance.
   */
  public abstract SignaturePolicyStore newSignaturePolicyStore(
    SPDocSpecification spDocSpecification, InputStream input);

  /**
   * Creates a <code>SignatureProductionPlace</code> from the specified values.
   * @param city the city.
   * @param stateOrProvince the state or province.
   * @param postalCode the postal code.
   * @param countryName the country name.
   * @return the new <code>SignatureProductionPlace</code> instance.
   */
  public abstract SignatureProductionPlace newSignatureProductionPlace(String city,
    String stateOrProvince, String postalCode, String countryName);

  /**
   * Creates a <code>SignatureProductionPlaceV2</code> from the specified values.
   * @param city the city.
   * @param streetAddress the street address.
   * @param stateOrProvince the state or province.
   * @param postalCode the postal code.
   * @param countryName the country name.
   * @return the new <code>SignatureProductionPlaceV2</code> instance.
   */
  public abstract SignatureProductionPlaceV2 newSignatureProductionPlaceV2(String city,
    String streetAddress, String stateOrProvince, String postalCode, String countryName);

  /**
   * Creates a <code>SignerRole</code> with the specified child 
   * <code>ClaimedRole</code>s and <code>CertifiedRole</code>s.
   * @param claimedRoles the list of <code>ClaimedRole</code>s.
   * The list may be <code>null</code>.
   * @param certifiedRoles the lists of <code>CertifiedRole</code>s which must 
   * be embedded values.
   * The list may be <code>null</code>.
   * @return a new <code>SignerRole</code> instance.
   */
  public abstract SignerRole newSignerRole(List claimedRoles, List certifiedRoles);

  /**
   * Creates a <code>ClaimedRole</code> element from the specified list of
   * child elements. The child elements may be of type <code>Element</code>
   * and/or <code>String</code>.
   * @param content the list of child elements.
   * @return the new <code>ClaimedRole</code> instance.
   */
  public abstract ClaimedRole newClaimedRole(List content);

  /**
   * Creates a <code>CertifiedRole</code> element from the specified embedded
   * X.509 attribute certificate.
   * @param encoded the DER encoded attribute certificate.
   * @param id the optional <code>Id</code> attribute. May be <code>null</code>.
   * @param encoding the optional URI of the encoding (the <code>Encoding</code> attribute).
   * Specify <code>null</code> for the default encoding (DER).
   * @return the new <code>CertifiedRole</code> instance.
   */
  public abstract CertifiedRole newCertifiedRole(byte[] encoded, String id,
    String encoding);

  /**
   * Creates an <code>X509AttributeCertificate</code> from the specified 
   * parameters.
   * @param encoded  an array containing the DER encoding of the attribute 
   * certificate
   * @param id the optional <code>Id</code> attribute (may be <code>null</code>)
   * @param encoding the optional URI of the encoding, the <code>Encoding</code> attribute
   * (may be <code>null</code> for DER)
   * @return  the new <code>X509AttributeCertificate</code>
   */
  public abstract X509AttributeCertificate newX509AttributeCertificate(byte[] encoded, 
    String id, String encoding);

  /**
   * Creates an <code>OtherAttributeCertificate</code> from the specified 
   * parameters.
   * @param content the child elements, may be of type <code>Element</code>
   * and/or <code>String</code>.
   * @return the new <code>OtherAttributeCertificate</code>
   */
  public abstract OtherAttributeCertificate newOtherAttributeCertificate(List content);

  /**
   * Creates a new <code>CertifiedRoleV2</code> form the given attribute 
   * certificate.
   * @param certificate the attribute certificate.
   * @return the new <code>CertifiedRoleV2</code>
   */
  public abstract CertifiedRoleV2 newCertifiedRoleV2(X509AttributeCertificate certificate);

  /**
   * Creates a new <code>CertifiedRoleV2</code> form an arbitrary embedded 
   * attribute certificate.
   * @param attributeCertificate the attribute certificate.
   * @return the new <code>CertifiedRoleV2</code>
   */
  public abstract CertifiedRoleV2 newCertifiedRoleV2(
    OtherAttributeCertificate attributeCertificate);

  /**
   * Creates a <code>SignedAssertion</code> from the specified list of child 
   * elements.
   * @param content the list of child elements of type <code>Element</code>.
   * @return the new <code>SignedAssertion</code>.
   */
  public abstract SignedAssertion newSignedAssertion(List content);

  /**
   * Creates a <code>SignerRoleV2</code>.
   * @param claimedRoles the list of <code>ClaimedRole</code>s (may be <code>null</code>).
   * @param certifiedRoles the list of <code>CertifiedRoleV2</code>s (may be <code>null</code>).
   * @param signedAssertions the list of <code>SignedAssertion</code>s (may be <code>null</code>).
   * @return the new <code>SignerRoleV2</code>.
   */
  public abstract SignerRoleV2 newSignerRoleV2(List claimedRoles, List certifiedRoles, 
    List signedAssertions);

  /**
   * Creates a <code>DataObjectFormat</code>.
   * @param objectReference the <code>ObjectReference</code>.
   * @param objectIdentifier the (optional) <code>ObjectIdentifier</code>.
   * May be <code>null</code>.
   * @param mimeType the (optional) <code>mimeType</code>.
   * May be <code>null</code>.
   * @param encoding the (optional) <code>Encoding</code> URI.
   * May be <code>null</code>.
   * @param description the (optional) <code>Description</code>.
   * May be <code>null</code>.
   * @return the new <code>DataObjectFormat</code>.
   */
  public abstract DataObjectFormat newDataObjectFormat(String objectReference,
    ObjectIdentifier objectIdentifier, String mimeType, String encoding, 
    String description);

  /**
   * Creates a <code>CommitmentTypeIndication</code> for the given 
   * <code>ObjectIdentifier</code>.
   * @param objectIdentifier the <code>ObjectIdentifier</code>.
   * @param objectReferences the (optional) list of <code>ObjectReference</code>s
   * (URIs either or references to <code>XMLObject</code> referring 
   * to the signed object  qualified by the fact that the signer has committed to 
   * the certain commitment semantics).
   * May be <code>null</code>.
   * @param qualifiers the (optional) list of <code>QualifyingProperties</code>s
   * describing the commitment more closely.
   * May be <code>null</code>.
   * @return the new <code>CommitmentTypeIndication</code>.
   */
  public abstract CommitmentTypeIndication newCommitmentTypeIndication(
    ObjectIdentifier objectIdentifier, List objectReferences, List qualifiers);

  /**
   * Creates a <code>CommitmentTypeQualifier</code> consisting of the specified 
   * child elements.
   * @param qualifiers the list of child elements.
   * @return the new <code>CommitmentTypeQualifier</code>.
   */
  public abstract CommitmentTypeQualifier newCommitmentTypeQualifer(List qualifiers);

  /**
   * Creates an <code>Include</code> element.
   * @param uri the URI.
   * @param referencedData whether to include/referenced non XML data referenced by 
   * the URI or not.
   * @return the new <code>Include</code> element.
   */
  public abstract Include newInclude(String uri, boolean referencedData);

  /**
   * Creates an <code>Include</code> element that does support xpointer references.
   * @param uri the URI.
   * @return the new <code>Include</code> element.
   */
  public abstract Include newInclude(String uri);

  /**
   * Creates an <code>AllDataObjectsTimeStamp</code> element.
   * @param includes 0..n Include objects.
   * May be <code>null</code>.
   * @param canonicalizationMethod the optional <code>CanonicalizationMethod</code>
   * used to compute the time-stamp. May be <code>null</code>.
   * @param id the optional <code>ID</code> attribute. May be <code>null</code>.
   * @param tokenId the optional Id of the <code>EncapsulatedTimeStamp</code>. May be <code>null</code>.
   * @return the new <code>AllDataObjectsTimeStamp</code> element.
   */
  public abstract AllDataObjectsTimeStamp newAllDataObjectsTimeStamp(List includes,
    CanonicalizationMethod canonicalizationMethod, String id, String tokenId);

  /**
   * Creates an <code>AllDataObjectsTimeStamp</code> element 
   * which does not specify an <code>Include</code> object (references 
   * all signed objects).
   * @param canonicalizationMethod the optional <code>CanonicalizationMethod</code>
   * used to compute the time-stamp. May be <code>null</code>.
   * @param id the optional <code>ID</code> attribute. May be <code>null</code>.
   * @param tokenId the optional Id of the <code>EncapsulatedTimeStamp</code>. May be <code>null</code>.
   * @return the new <code>AllDataObjectsTimeStamp</code> element.
   */
  public abstract AllDataObjectsTimeStamp newAllDataObjectsTimeStamp(
    CanonicalizationMethod canonicalizationMethod, String id, String tokenId);

  /**
   * Creates an <code>IndividualDataObjectsTimeStamp</code> element.
   * @param includes 1..n Include objects.
   * @param canonicalizationMethod the optional <code>CanonicalizationMethod</code>
   * used to compute the time-stamp. May be <code>null</code>.
   * @param id the optional <code>ID</code> attribute. May be <code>null</code>.
   * @param tokenId the optional Id of the <code>EncapsulatedTimeStamp</code>. May be <code>null</code>.
   * @return the new <code>IndividualDataObjectsTimeStamp</code> element.
   */
  public abstract IndividualDataObjectsTimeStamp newIndividualDataObjectsTimeStamp(
    List includes, CanonicalizationMethod canonicalizationMethod, String id, 
    String tokenId);

  /**
   * Creates a <code>CounterSignature</code> element for the enveloped signature. The 
   * signature is enveloped as the <code>CounterSignature</code> element is 
   * automatically put into document the signature refers to. For key selection
   * during validation specify a custom key selector, e.g.:
   * <code> 
   *   List keyInfos = new ArrayList();
   *   keyInfos.add(((CounterSignature)uChild).getSignature().getKeyInfo());
   *   KeySelector keySelector = new SimpleKeySelector(keyInfos);
   * </code>
   * The <code>CounterSignature</code> element containing such a counter signature 
   * property is not enveloped because the <code>CounterSignature</code> element 
   * itself must not be part of the <code>ds:SignedInfo</code>.
   * The following transforms are specified for the (default) reference as specified by
   * XAdES:
   * <ol>
   * <li><code>Transforms.TRANSFORM_ENVELOPED_SIGNATURE</code>
   * <li>XPath Transform with XPath expression <code>"not(ancestor-or-self::
   * dsig:CounterSignature)"</code>  
   * </ol>
   * @param signature the enveloped signature.
   * @return the new <code>CounterSignature</code> element.
   */
  public abstract CounterSignature newCounterSignature(XMLSignature signature);
  
  /**
   * {@link #newCounterSignature(XMLSignature) Create} a new
   * <code>CounterSignature</code> with a KeySelector to specify the validation
   * key.
   * @param signature the enveloped signature.
   * @param keySelector the custom validation KeySelector for the counter 
   * signature used to retrieve the signature validation Key.
   * @return the new <code>CounterSignature</code> element.
   * @see #newCounterSignature(XMLSignature) 
   */
  public abstract CounterSignature newCounterSignature(XMLSignature signature, 
    KeySelector keySelector);
  
  /**
   * @param includes the optional list of <code>Include</code>s.
   * @param canonicalizationMethod the optional <code>CanonicalizationMethod</code>
   * used to compute the time-stamp. May be <code>null</code>.
   * @param id the optional <code>ID</code> attribute. May be <code>null</code>.
   * @param tokenId the optional Id of the <code>EncapsulatedTimeStamp</code>. May be <code>null</code>.
   * @return the new <code>SignatureTimeStamp</code> element.
   */
  public abstract SignatureTimeStamp newSignatureTimeStamp(List includes,
    CanonicalizationMethod canonicalizationMethod, String id, String tokenId);

  /**
   * @param canonicalizationMethod the optional <code>CanonicalizationMethod</code>
   * used to compute the time-stamp. May be <code>null</code>.
   * @param id the optional <code>ID</code> attribute. May be <code>null</code>.
   * @param tokenId the optional Id of the <code>EncapsulatedTimeStamp</code>. May be <code>null</code>.
   * @return the new <code>SignatureTimeStamp</code> element.
   */
  public abstract SignatureTimeStamp newSignatureTimeStamp(
    CanonicalizationMethod canonicalizationMethod, String id, String tokenId);

  /**
   * Creates a <code>CompleteCertificateRefs</code> element with the specified list 
   * of <code>CertID</code>s.
   * @param certIDs a list of <code>CertID</code>s.
   * @param id the optional <code>ID</code> attribute. May be <code>null</code>.
   * @return the new <code>CompleteCertificateRefs</code> element.
   */
  public abstract CompleteCertificateRefs newCompleteCertificateRefs(List certIDs, 
    String id);

  /**
   * Creates a <code>CompleteCertificateRefsV2</code> element with the specified 
   * list of <code>CertIDV2</code>s.
   * @param certIDs a list of <code>CertIDV2</code>s.
   * @return the new <code>CompleteCertificateRefsV2</code> element.
   */
  public abstract CompleteCertificateRefsV2 newCompleteCertificateRefsV2(List certIDs);

  /**
   * Creates a <code>CompleteRevocationRefs</code> element consisting of the specified
   * {@link #newCRLRef(CRLIdentifier, DigestAlgAndValue) CRLRef}, 
   * {@link #newOCSPRef(OCSPIdentifier, DigestAlgAndValue) OCSPRef}s, 
   * {@link #newOtherRef(List) OtherRef}s.
   * @param crlRefs a list of <code>CRLRef</code>s (may be <code>null</code>).
   * @param ocspRefs a list of <code>OCSPRef</code>s (may be <code>null</code>).
   * @param otherRefs a list of <code>OtherRef</code>s (may be <code>null</code>).
   * @param id the optional <code>ID</code> attribute. May be <code>null</code>.
   * @return the new <code>CompleteRevocationRefs</code> element.
   */
  public abstract CompleteRevocationRefs newCompleteRevocationRefs(List crlRefs,
    List ocspRefs, List otherRefs, String id);

  /**
   * Creates a <code>CRLRef</code> with the
   * digest value computed using the given digest algorithm and the given 
   * X.509 CRL.
   * @param crl the X.509 CRL.
   * @param digestAlgorithm the digest algorithm.
   * @param uri the optional URI of the CRL (in the <code>CRLIdentifier</code>). May be null.
   * @return the new <code>CRLRef</code>.
   */
  public abstract CRLRef newCRLRef(X509CRL crl, DigestMethod digestAlgorithm, String uri);

  /**
   * Creates a <code>CRLRef</code> for the given CRLIdentifier and digest 
   * method/value.
   * @param identifier the CRL identifier.
   * @param digestAlgAndValue the digest algorithm and value.
   * @return the new <code>CRLRef</code>.
   */
  public abstract CRLRef newCRLRef(CRLIdentifier identifier, DigestAlgAndValue digestAlgAndValue);

  /**
   * Creates a <code>CRLRef</code> for the given CRLIdentifier and the
   * digest value computed using the given digest algorithm and the given input
   * stream.
   * @param identifier the CRL identifier.
   * @param digestAlgorithm the digest algorithm.
   * @param input the stream from where the digest value is computed.
   * @return the new <code>CRLRef</code>.
   */
  public abstract CRLRef newCRLRef(CRLIdentifier identifier, 
    DigestMethod digestAlgorithm, InputStream input);
  
  /**
   * Creates a CRLIdentifier for the given CRL properties.
   * @param issuer the CRL issuer.
   * @param issueTime the issue time. May be <code>null</code>.
   * @param number the CRL number. May be <code>null</code>.
   * @param uri  URI referencing the CRL (may be <code>null</code>)
   * @return a new CRLIdentifier instance.
   */
  public abstract CRLIdentifier newCRLIdentifier(String issuer, Date issueTime,
    BigInteger number, String uri);

  /**
   * Creates an <code>OCSPRef</code> for the
   * digested (using <code>digestMethod</code>) <code>ocspResponse</code>.
   * @param ocspResponse the response to be included in the result
   * @param digestMethod digest method
   * @param uri the optional URI of the response (in the <code>OCSPIdentifier</code>). May be null.
   * @return the new <code>OCSPRef</code>.
   */
  public abstract OCSPRef newOCSPRef(byte[] ocspResponse, DigestMethod digestMethod, String uri);

  /**
   * Creates an <code>OCSPRef</code> for the given OCSPIdentifier and digest
   * method/value.
   * @param identifier the OCSP identifier.
   * @param digestAlgAndValue the digest algorithm and value.
   * @return the new <code>OCSPRef</code>.
   */
  public abstract OCSPRef newOCSPRef(OCSPIdentifier identifier, DigestAlgAndValue digestAlgAndValue);

  /**
   * Creates an <code>OCSPRef</code> for the given OCSPIdentifier and the
   * digest value computed using the given digest algorithm and the given 
   * input stream.
   * @param identifier the OCSP identifier.
   * @param digestAlgorithm the digest algorithm.
   * @param input a stream containing the DER-encoded OCSP basic response.
   * @return the new <code>OCSPRef</code>.
   */
  public abstract OCSPRef newOCSPRef(OCSPIdentifier identifier, 
    DigestMethod digestAlgorithm, InputStream input);

  /**
   * Creates a <code>OCSPIdentifier</code> for the OCSP response.
   * @param responderId the ResponderId of the OCSP response.
   * @param producedAt the producedAt tinestamp of the OCSP response.
   * @param uri an ptional URI to the OCSP response. May be <code>null</code>.
   * @return the new <code>OCSPIdentifier</code>.
   */
  public abstract OCSPIdentifier newOCSPIdentifier(String responderId, 
    Date producedAt, String uri); 

  /**
   * Creates a <code>OCSPIdentifier</code> for the OCSP response.
   * @param responderId the ResponderId (as DER encoded ASN.1 ByKey of the 
   * OCSP response).
   * @param producedAt the producedAt tinestamp of the OCSP response.
   * @param uri an ptional URI to the OCSP response. May be <code>null</code>.
   * @return the new <code>OCSPIdentifier</code>.
   */
  public abstract OCSPIdentifier newOCSPIdentifier(byte[] responderId, 
    Date producedAt, String uri); 

  /**
   * Creates an <code>OtherRef</code> element consisting of the specified list of 
   * child elements
   * @param others the list of <code>Element</code>s. Must at least have 
   * one entry.
   * @return the new <code>OtherRef</code>.
   */
  public abstract OtherRef newOtherRef(List others);
  
  /**
   * Creates a <code>AttributeCertificateRefs</code> element with the specified 
   * list of <code>CertID</code>s.
   * @param certIDs a list of <code>CertID</code>s.
   * @param id the optional <code>ID</code> attribute. May be <code>null</code>.
   * @return the new <code>AttributeCertificateRefs</code> element.
   */
  public abstract AttributeCertificateRefs newAttributeCertificateRefs(List certIDs,
    String id);

  /**
   * Creates a <code>AttributeCertificateRefsV2</code> element with the specified 
   * list of <code>CertIDV2</code>s.
   * @param certIDs a list of <code>CertIDV2</code>s.
   * @return the new <code>AttributeCertificateRefsV2</code> element.
   */
  public abstract AttributeCertificateRefsV2 newAttributeCertificateRefsV2(List certIDs);

  /**
   * Creates a <code>AttributeRevocationRefs</code> element consisting of the 
   * specified {@link #newCRLRef(CRLIdentifier, DigestAlgAndValue) CRLRef}, 
   * {@link #newOCSPRef(OCSPIdentifier, DigestAlgAndValue) OCSPRef}s, 
   * {@link #newOtherRef(List) OtherRef}s.
   * @param crlRefs a list of <code>CRLRef</code>s (may be <code>null</code>).
   * @param ocspRefs a list of <code>OCSPRef</code>s (may be <code>null</code>).
   * @param otherRefs a list of <code>OtherRef</code>s (may be <code>null</code>).
   * @param id the optional <code>ID</code> attribute. May be <code>null</code>.
   * @return the new <code>AttributeRevocationRefs</code> element.
   */
  public abstract AttributeRevocationRefs newAttributeRevocationRefs(List crlRefs,
    List ocspRefs, List otherRefs, String id);

  /**
   * Creates a <code>SigAndRefsTimeStamp</code> with the optional Id of its
   * <code>EncapsulatedTimeStamp</code>, the optional list of <code>Include</code>s, the
   * optional canonicalization method and the value of the optional <code>Id</code> 
   * attribute.
   * @param includes the optional list of <code>Include</code>s.
   * @param canonicalizationMethod the optional <code>CanonicalizationMethod</code>
   * used to compute the time-stamp. May be <code>null</code>.
   * @param id the optional value of the Id attribute. May be null.
   * @param tokenId the optional Id of the <code>EncapsulatedTimeStamp</code>. May be <code>null</code>.
   * @return the new <code>SigAndRefsTimeStamp</code>.
   */
  public abstract SigAndRefsTimeStamp newSigAndRefsTimeStamp(List includes,
    CanonicalizationMethod canonicalizationMethod, String id, 
    String tokenId);

  /**
   * Creates a <code>SigAndRefsTimeStamp</code> with the optional Id of its
   * <code>EncapsulatedTimeStamp</code>, the optional canonicalization method and the value
   * of the optional <code>Id</code> attribute.
   * @param canonicalizationMethod the optional <code>CanonicalizationMethod</code>
   * used to compute the time-stamp. May be <code>null</code>.
   * @param id the optional value of the Id attribute. May be null.
   * @param tokenId the optional Id of the <code>EncapsulatedTimeStamp</code>. May be <code>null</code>.
   * @return the new <code>SigAndRefsTimeStamp</code>.
   */
  public abstract SigAndRefsTimeStamp newSigAndRefsTimeStamp(CanonicalizationMethod 
    canonicalizationMethod, String id, String tokenId);

  /**
   * Creates a <code>SigAndRefsTimeStampV2</code> with the optional Id of its
   * <code>EncapsulatedTimeStamp</code>, the optional list of <code>Include</code>s, the
   * optional canonicalization method and the value of the optional <code>Id</code> 
   * attribute.
   * @param includes 0..n Include objects.
   * May be <code>null</code>.
   * @param canonicalizationMethod the optional <code>CanonicalizationMethod</code>
   * used to compute the time-stamp. May be <code>null</code>.
   * @param id the optional value of the Id attribute. May be null.
   * @param tokenId the optional Id of the <code>EncapsulatedTimeStamp</code>. May be <code>null</code>.
   * @return the new <code>SigAndRefsTimeStampV2</code>.
   */
  public abstract SigAndRefsTimeStampV2 newSigAndRefsTimeStampV2(List includes,
    CanonicalizationMethod canonicalizationMethod, String id, 
    String tokenId);

  /**
   * Creates a <code>SigAndRefsTimeStampV2</code> with the optional Id of its
   * <code>EncapsulatedTimeStamp</code>, the optional canonicalization method and the value
   * of the optional <code>Id</code> attribute.
   * @param canonicalizationMethod the optional <code>CanonicalizationMethod</code>
   * used to compute the time-stamp. May be <code>null</code>.
   * @param id the optional value of the Id attribute. May be null.
   * @param tokenId the optional Id of the <code>EncapsulatedTimeStamp</code>. May be <code>null</code>.
   * @return the new <code>SigAndRefsTimeStampV2</code>.
   */
  public abstract SigAndRefsTimeStampV2 newSigAndRefsTimeStampV2(
    CanonicalizationMethod canonicalizationMethod, String id, String tokenId);

  /**
   * Creates a <code>RefsOnlyTimeStamp</code> with the optional Id of its
   * <code>EncapsulatedTimeStamp</code>, the optional list of <code>Include</code>s, the
   * optional canonicalization method and the value of the optional <code>Id</code> 
   * attribute.
   * @param includes the optional list of <code>Include</code>s.
   * @param canonicalizationMethod the optional <code>CanonicalizationMethod</code>
   * used to compute the time-stamp. May be <code>null</code>.
   * @param id the optional value of the Id attribute. May be null.
   * @param tokenId the optional Id of the <code>EncapsulatedTimeStamp</code>. May be <code>null</code>.
   * @return the new <code>RefsOnlyTimeStamp</code>.
   */
  public abstract RefsOnlyTimeStamp newRefsOnlyTimeStamp(List includes,
    CanonicalizationMethod canonicalizationMethod, String id, 
    String tokenId);

  /**
   * Creates a <code>RefsOnlyTimeStamp</code> with the optional Id of its
   * <code>EncapsulatedTimeStamp</code>, the optional canonicalization method and the value
   * of the optional <code>Id</code> attribute.
   * @param canonicalizationMethod the optional <code>CanonicalizationMethod</code>
   * used to compute the time-stamp. May be <code>null</code>.
   * @param id the optional value of the Id attribute. May be null.
   * @param tokenId the optional Id of the <code>EncapsulatedTimeStamp</code>. May be <code>null</code>.
   * @return the new <code>RefsOnlyTimeStamp</code>.
   */
  public abstract RefsOnlyTimeStamp newRefsOnlyTimeStamp(CanonicalizationMethod 
    canonicalizationMethod, String id, String tokenId);
  
  /**
   * Creates a <code>RefsOnlyTimeStampV2</code> with the optional Id of its
   * <code>EncapsulatedTimeStamp</code>, the optional list of <code>Include</code>s, the
   * optional canonicalization method and the value of the optional <code>Id</code> 
   * attribute.
   * @param includes 0..n Include objects.
   * May be <code>null</code>.
   * @param canonicalizationMethod the optional <code>CanonicalizationMethod</code>
   * used to compute the time-stamp. May be <code>null</code>.
   * @param id the optional value of the <code>Id</code> attribute. May be 
   * <code>null</code>.
   * @param tokenId the optional Id of the <code>EncapsulatedTimeStamp</code>. May be <code>null</code>.
   * @return the new <code>RefsOnlyTimeStampV2</code>.
   */
  public abstract RefsOnlyTimeStampV2 newRefsOnlyTimeStampV2(List includes,
    CanonicalizationMethod canonicalizationMethod, String id, 
    String tokenId);

  /**
   * Creates a <code>RefsOnlyTimeStampV2</code> with the optional Id of its
   * <code>EncapsulatedTimeStamp</code>, the optional canonicalization method and the value
   * of the optional <code>Id</code> attribute.
   * @param canonicalizationMethod the optional <code>CanonicalizationMethod</code>
   * used to compute the time-stamp. May be <code>null</code>.
   * @param id the optional value of the <code>Id</code> attribute. May be 
   * <code>null</code>.
   * @param tokenId the optional Id of the <code>EncapsulatedTimeStamp</code>. May be <code>null</code>.
   * @return the new <code>RefsOnlyTimeStampV2</code>.
   */
  public abstract RefsOnlyTimeStampV2 newRefsOnlyTimeStampV2(CanonicalizationMethod 
    canonicalizationMethod, String id, String tokenId);
  
  /**
   * Creates a <code>TimeStampValidationData</code> consisting of the 
   * specified elements.
   * @param certificates the list of <code>EncapsulatedPKIData</code>s.
   * @param crls the list of <code>EncapsulatedCRLValue</code>s.
   * @param ocsps the list of <code>EncapsulatedOCSPValue</code>s.
   * @param otherValidationData the list of other validation data
   * (<code>Element</code>s).
   * @param id the optional <code>Id</code> of this element
   * @param uri the optional uri of this element
   * @return the new <code>TimeStampValidationData</code> element
   */
  public abstract TimeStampValidationData newTimeStampValidationData(
    List certificates, List crls, List ocsps, List otherValidationData,
    String id, String uri);

  /**
   * Creates a <code>TimeStampValidationData</code> with the 
   * for the specified values
   * @param certificateValues the certificate values used for chain validation 
   * - must not be <code>null</code>
   * @param revocationValues the revocation data values used for chain 
   * validation - must not be <code>null</code>
   * @param id the optional <code>ID</code> of this element
   * @param uri the optional URI of this element
   * @return the new <code>TimeStampValidationData</code> object
   */
  public abstract TimeStampValidationData newTimeStampValidationData(
    CertificateValues certificateValues, RevocationValues revocationValues, 
    String id, String uri);

  /** 
   * Creates a <code>CertificateValues</code> element that contains or 
   * references some information about the X.509 certificates from the 
   * <code>CertIDList</code>  of <code>CompleteCertificateRefs</code>
   * (full validation data).
   * @param certificates the list of <code>EncapsulatedPKIData</code>s.
   * @param id the optional <code>Id</code>
   * @return the new <code>CertificateValues</code> element
   */
  public abstract CertificateValues newCertificateValues(List certificates,
    String id);
  
  /** 
   * Creates a <code>AttrAuthoritiesCertValues</code> element that contains or 
   * references some information about the X.509 certificates from the 
   * <code>CertIDList</code>  of <code>AttributeCertificateRefs</code>
   * (full validation data).
   * @param certificates the list of <code>EncapsulatedPKIData</code>s.
   * @param id the optional <code>Id</code>
   * @return the new <code>AttrAuthoritiesCertValues</code> element
   */
  public abstract AttrAuthoritiesCertValues newAttrAuthoritiesCertValues(
    List certificates, String id);
  
  /** 
   * Creates a new <code>EncapsulatedPKIData</code> from the specified 
   * X.509 certificate.
   * @param certificate the X.509 certificate
   * @param id the optional <code>ID</code> value of this element.
   * @param encoding the optional URI of the encoding of this element
   * @return the new <code>EncapsulatedPKIData</code> can be used to include the 
   * certificate values (full validation data).
   */
  public abstract EncapsulatedX509Certificate newEncapsulatedX509Certificate(
    X509Certificate certificate, String id, String encoding);

  /**
   * Creates a new <code>OtherCertificate</code> from the specified elements.
   * @param others the list of child elements.
   * @return an instance of <code>OtherCertificate</code>.
   */
  public abstract OtherCertificate newOtherCerificate(List others);

  /** 
   * Creates a new <code>RevocationValues</code> element that may contain or 
   * reference complete revocation information.
   * @param crls the list of <code>EncapsulatedCRLValue</code>s.
   * @param ocsps the list of <code>EncapsulatedOCSPValue</code>s.
   * @param others the list of others (<code>Element</code>s).
   * @param id the optional <code>Id</code>
   * @return the new <code>RevocationValues</code> element
   */
  public abstract RevocationValues newRevocationValues(List crls, List ocsps, 
    List others, String id);

  /** 
   * Creates a new <code>AttributeRevocationValues</code> element 
   * that contains or references some information about  the certificates 
   * from the <code>CertIDList</code>  of the <code>AttributeCertificateRefs</code>.
   * @param crls the list of <code>EncapsulatedCRLValue</code>s.
   * @param ocsps the list of <code>EncapsulatedOCSPValue</code>s.
   * @param others the list of others (<code>Element</code>s).
   * @param id the optional <code>Id</code>
   * @return the new <code>AttributeRevocationValues</code> element
   */
  public abstract AttributeRevocationValues newAttributeRevocationValues(List crls, 
    List ocsps, List others, String id);
  
  /**
   * Creates a new <code>EncapsulatedCRLValue</code> from the specified 
   * X.509 CRL.
   * @param crl the X.509 CRL.
   * @param id the optional <code>ID</code> value of this element.
   * @param encoding the optional URI of the encoding of the element
   * @return  the new <code>EncapsulatedCRLValue</code> can be used to include the 
   * X.509 CRL (full validation data).
   */
  public abstract EncapsulatedCRLValue newEncapsulatedCRLValue(X509CRL crl, 
    String id, String encoding);

  /** 
   * Creates a new <code>EncapsulatedOCSPValue</code> from the specified 
   * DER encoded OCSP basic response.
   * @param ocspResponse the OCSP basic response bytes.
   * @param id the optional <code>ID</code> value of this element.
   * @param encoding the optional URI of the encoding of this element.
   * @return the new <code>EncapsulatedOCSPValue</code> can be used to include the 
   * OCSP response (full validation data).
   */
  public abstract EncapsulatedOCSPValue newEncapsulatedOCSPValue(
    byte[] ocspResponse, String id, String encoding);

  /** 
   * Creates a new <code>OtherValue</code> consisting of the specified child values.
   * @param others list of <code>Element</code>s
   * @return the new <code>OtherValue</code> can be used to include the other 
   * values (full validation data).
   */
  public abstract OtherValue newOtherValue(List others);  
    
  /**
   * Creates a <code>ArchiveTimeStamp</code> with the optional Id of its
   * <code>EncapsulatedTimeStamp</code>, the optional list of <code>Include</code>s, the
   * optional canonicalization method and the value of the optional <code>Id</code> 
   * attribute.
   * @param includes the optional list of <code>Include</code>s.
   * @param canonicalizationMethod the optional <code>CanonicalizationMethod</code>
   * used to compute the time-stamp. May be <code>null</code>.
   * @param id the optional value of the Id attribute. May be null.
   * @param tokenId the optional Id of the <code>EncapsulatedTimeStamp</code>. May be <code>null</code>.
   * @return the new <code>ArchiveTimeStamp</code>.
   */
  public abstract ArchiveTimeStamp newArchiveTimeStamp(List includes,
    CanonicalizationMethod canonicalizationMethod, String id, 
    String tokenId);

  /**
   * Creates a <code>ArchiveTimeStamp</code> with the optional Id of its
   * <code>EncapsulatedTimeStamp</code>, the optional canonicalization method and the value
   * of the optional <code>Id</code> attribute.
   * @param canonicalizationMethod the optional <code>CanonicalizationMethod</code>
   * used to compute the time-stamp. May be <code>null</code>.
   * @param id the optional value of the Id attribute. May be null.
   * @param tokenId the optional Id of the <code>EncapsulatedTimeStamp</code>. May be <code>null</code>.
   * @return the new <code>ArchiveTimeStamp</code>.
   */
  public abstract ArchiveTimeStamp newArchiveTimeStamp(CanonicalizationMethod 
    canonicalizationMethod, String id, String tokenId);

  /**
   * Creates a <code>DigestAlgAndValue</code> consisting of the specified
   * <code>DigestMethod</code> and the <code>DigestValue</code>.
   * @param digestMethod the digest method.
   * @param digestValue the digest value.
   * @return the new <code>DigestAlgAndValue</code> instance.
   */
  public abstract DigestAlgAndValue newDigestAlgAndValue(DigestMethod digestMethod,
    byte[] digestValue);

  /**
   * Creates a <code>RecomputedDigestValue</code> with the specified
   * digest value and the index of the data object.
   * @param index the index into the list of <code>SignedDataObjects</code>.
   * @param digestValue the recomputed digest value.
   * @return a new <code>RecomputedDigestValue</code>.
   */
  public abstract RecomputedDigestValue newRecomputedDigestValue(int index,
    byte[] digestValue);

  /**
   * Creates a <code>RenewedDigests</code> with the specified digest method,
   * the optional list of <code>RecomputedDigestValue</code>s and value
   * of the optional <code>Id</code> attribute.
   * @param digestMethod the digest method.
   * @param recomputedDigestValues the list of <code>RecomputedDigestValue</code>s.
   * May be <code>null</code>.
   * @param id the optional value of the Id attribute. May be null.
   * @return the new <code>RenewedDigests</code>.
   */
  public abstract RenewedDigests newRenewedDigests(DigestMethod digestMethod,
    List recomputedDigestValues, String id);

  /**
   * Creates a <code>RenewedDigests</code> with the specified digest method
   * and the value of the optional <code>Id</code> attribute.
   * @param digestMethod the digest method.
   * @param id the optional value of the Id attribute. May be null.
   * @return the new <code>RenewedDigests</code>.
   */  
  public abstract RenewedDigests newRenewedDigests(DigestMethod digestMethod, 
    String id);

  /**
   * Creates a <code>UnsignedDataObjectProperty</code> with the specified list of
   * child elements.
   * @param content  the list of child elements.
   * @return the new <code>UnsignedDataObjectProperty</code>.
   */
  public abstract UnsignedDataObjectProperty newUnsignedDataObjectProperty(List content);

  /**
   * Creates a new <code>QualifyingProperties</code> for the given 
   * <code>SignedProperties</code> element.
   * @param signedProperties the SignedProperties.
   * @param uri the URI of this object. With the document containing the enveloped
   * signature, the value must refer to <code>signedProperties</code> element 
   * using a simple URI (e.g., uri="#XAdE").
   * If <code>null</code>, the Id of the signedProperties is used to constructed 
   * an URI (with Id="XAdES", the URI is "#XAdES-SignedProperties").
   * The uri may denote an external object - depending on the capabilities of 
   * the URIDereferencer.
   * @param id the optional Id attribute. May be null.
   * @throws NullPointerException if on of the required parameters is 
   * <code>null</code>.
   * @throws IllegalStateException if the <code>XMLSignatureFactory</code> 
   * parameters have not been properly set.
   * @throws IllegalArgumentException if the mechanism type does not match the type
   * of the factory parameters, e.g. a DOM mechanism was choosed and the 
   * <code>SignatureEnvelopingParameterSpec</code> has not been provided.
   */
  public abstract QualifyingProperties newQualifyingProperties (SignedProperties signedProperties,
    String uri, String id)
    throws NullPointerException;
  
  /**
   * Creates a new <code>QualifyingProperties</code> for the given 
   * <code>SignedProperties</code> element.
   * @param signedProperties the SignedProperties.
   * @param unsignedProperties the UnsignedProperties.
   * @param uri the URI of this object. With the document containing the enveloped
   * signature, the value must refer to <code>signedProperties</code> element 
   * using a simple URI (e.g., uri="#XAdE").
   * If <code>null</code>, the Id of the signedProperties is used to constructed 
   * an URI (with Id="XAdES", the URI is "#XAdES-SignedProperties").
   * The uri may denote an external object - depending on the capabilities of 
   * the URIDereferencer.
   * @param id the optional Id attribute. May be null.
   * @throws NullPointerException if on of the required parameters is 
   * <code>null</code>.
   * @throws IllegalStateException if the <code>XMLSignatureFactory</code> 
   * parameters have not been properly set.
   * @throws IllegalArgumentException if the mechanism type does not match the type
   * of the factory parameters, e.g. a DOM mechanism was choosed and the 
   * <code>SignatureEnvelopingParameterSpec</code> has not been provided.
   */
  public abstract QualifyingProperties newQualifyingProperties (SignedProperties signedProperties,
    UnsignedProperties unsignedProperties, String uri, String id)
    throws NullPointerException;

  /**
   * Creates a new <code>SignedProperties</code> from the specified list of
   * elements.
   * @param signedSignatureProperties the <code>SignedSignatureProperties</code>s.
   * @param signedDataObjectProperties the <code>SignedDataObjectProperties</code>s.
   * @param id the optional <code>ID</code>
   * @return the new <code>SignedProperties</code> can be used within the 
   * <code>QualifyingProperties</code>.
   * @throws NullPointerException if <code>signedSignatureProperties</code>
   * is <code>null</code>.
   */
  public abstract SignedProperties newSignedProperties (
    SignedSignatureProperties signedSignatureProperties, 
    SignedDataObjectProperties signedDataObjectProperties, String id);
  
  /**
   * Creates a new <code>UnsignedQualifyingProperties</code> from the specified
   * unsigned properties.
   * @param unsignedSignatureProperties the <code>UnsignedSignatureProperties</code>
   * @param unsignedDataObjectProperties the <code>UnsignedDataObjectProperties</code>
   * @param id the optional <code>ID</code>
   * @return the new <code>UnsignedProperties</code> can be used within the <code>QualifyingProperties</code>
   */
  public abstract UnsignedProperties newUnsignedProperties(UnsignedSignatureProperties 
    unsignedSignatureProperties, UnsignedDataObjectProperties unsignedDataObjectProperties,
    String id);

  /**
   * Creates a new <code>SignedSignatureProperties</code> from the specified list of
   * elements.
   * @param signingTime the <code>SigningTime</code>.
   * @param signingCertificate the <code>SigningCertificate</code>.
   * @param signaturePolicyIdentifier the <code>SignaturePolicyIdentifier</code>.
   * @param signatureProductionPlace the <code>SignatureProductionPlace</code>
   * May be <code>null</code>.
   * @param signerRole the <code>SignerRole</code>. May be <code>null</code>.
   * @param id the optional <code>ID</code>. May be be <code>null</code>.
   * @return the new <code>SignedSignatureProperties</code> can be used within the 
   * <code>SignedProperties</code>
   * @throws NullPointerException if one of the required parameters is 
   * <code>null</code>.
   */
  public abstract SignedSignatureProperties newSignedSignatureProperties (
    SigningTime signingTime, SigningCertificate signingCertificate, 
    SignaturePolicyIdentifier signaturePolicyIdentifier, 
    SignatureProductionPlace signatureProductionPlace,
    SignerRole signerRole, String id);

  /**
   * Creates a new <code>SignedSignatureProperties</code> from the specified list of
   * elements.
   * @param signingTime the <code>SigningTime</code>.
   * @param signingCertificate the <code>SigningCertificateV2</code>.
   * @param signaturePolicyIdentifier the <code>SignaturePolicyIdentifier</code>.
   * @param signatureProductionPlace the <code>SignatureProductionPlaceV2</code>
   * May be <code>null</code>.
   * @param signerRole the <code>SignerRoleV2</code>. May be <code>null</code>.
   * @param id the optional <code>ID</code>. May be be <code>null</code>.
   * @return the new <code>SignedSignatureProperties</code> can be used within the 
   * <code>SignedProperties</code>
   * @throws NullPointerException if one of the required parameters is 
   * <code>null</code>.
   */
  public abstract SignedSignatureProperties newSignedSignatureProperties (
    SigningTime signingTime, SigningCertificateV2 signingCertificate, 
    SignaturePolicyIdentifier signaturePolicyIdentifier, 
    SignatureProductionPlaceV2 signatureProductionPlace,
    SignerRoleV2 signerRole, String id);

  /**
   * Creates a new <code>SignedDataObjectProperties</code> from the specified list of
   * elements.
   * @param dataObjectFormats the list of <code>DataObjectFormat</code>s.
   * May be <code>null</code>.
   * @param commitmentTypeIndications the list of <code>CommitmentTypeIndication</code>s.
   * May be <code>null</code>.
   * @param allDataObjectsTimeStamps the list of <code>AllDataObjectsTimeStamp</code>s.
   * May be <code>null</code>.
   * @param individualDataObjectsTimeStamps the list of 
   * <code>IndividualDataObjectsTimeStamp</code>s. May be <code>null</code>.
   * @param id the optional <code>ID</code>. May be be <code>null</code>.
   * @return the new <code>SignedDataObjectProperties</code> can be used within the 
   * <code>SignedProperties</code>
   */
  public abstract SignedDataObjectProperties newSignedDataObjectProperties (
    List dataObjectFormats, List commitmentTypeIndications, List allDataObjectsTimeStamps, 
    List individualDataObjectsTimeStamps, String id);

  /**
   * Creates a new <code>UnsignedSignatureProperties</code> consisting of the 
   * specified list of elements.
   * @param counterSignature the list of <code>CounterSignature</code>s
   * @param signatureTimeStamp the list of <code>SignatureTimeStamp</code>s
   * @param completeCertificateRefs the <code>CompleteCertificateRefs</code>.
   * @param completeRevocationRefs the <code>CompleteRevocationRefs</code>.
   * @param attributeCertificateRefs the <code>AttributeCertificateRefs</code>.
   * @param attributeRevocationRefs the <code>AttributeRevocationRefs</code>.  
   * @param refsOnlyTimeStamp the list of <code>RefsOnlyTimeStamp</code>s.
   * @param certificateValues the optional <code>CertificateValues</code>.
   * @param revocationValues the optional <code>RevocationValues</code>.
   * @param attrAuthoritiesCertValues the optional <code>AttrAuthoritiesCertValues</code>.
   * @param attributeRevocationValues the optional <code>AttributeRevocationValues</code>.
   * @param archiveTimeStamp the list of <code>ArchiveTimeStamp</code>s.
   * @param id the optional <code>ID</code>. May be be <code>null</code>.
   * @return the new <code>UnsignedSignatureProperties</code> can be used 
   * within the <code>UnsignedProperties</code>.
   */
  public abstract UnsignedSignatureProperties newUnsignedSignatureProperties (
    List counterSignature, List signatureTimeStamp, 
    CompleteCertificateRefs completeCertificateRefs, CompleteRevocationRefs completeRevocationRefs,
    AttributeCertificateRefs attributeCertificateRefs, AttributeRevocationRefs attributeRevocationRefs,  
    List refsOnlyTimeStamp,  
    CertificateValues certificateValues, RevocationValues revocationValues, 
    AttrAuthoritiesCertValues attrAuthoritiesCertValues, AttributeRevocationValues attributeRevocationValues,   
    List archiveTimeStamp, String id);

  /**
   * Creates a new <code>UnsignedSignatureProperties</code> consisting of the 
   * specified list of elements.
   * @param counterSignature the list of <code>CounterSignature</code>s
   * @param signatureTimeStamp the list of <code>SignatureTimeStamp</code>s
   * @param completeCertificateRefs the <code>CompleteCertificateRefsV2</code>.
   * @param completeRevocationRefs the <code>CompleteRevocationRefs</code>.
   * @param attributeCertificateRefs the <code>AttributeCertificateRefsV2</code>.
   * @param attributeRevocationRefs the <code>AttributeRevocationRefs</code>.  
   * @param refsOnlyTimeStamp the list of <code>RefsOnlyTimeStamp</code>s.
   * @param certificateValues the optional <code>CertificateValues</code>.
   * @param revocationValues the optional <code>RevocationValues</code>.
   * @param attrAuthoritiesCertValues the optional <code>AttrAuthoritiesCertValues</code>.
   * @param attributeRevocationValues the optional <code>AttributeRevocationValues</code>.
   * @param archiveTimeStamp the list of <code>ArchiveTimeStamp</code>s.
   * @param signaturePolicyStore the <code>signaturePolicyStore</code>.
   * @param id the optional <code>ID</code>. May be be <code>null</code>.
   * @return the new <code>UnsignedSignatureProperties</code> can be used 
   * within the <code>UnsignedProperties</code>.
   */
  public abstract UnsignedSignatureProperties newUnsignedSignatureProperties (
    List counterSignature, List signatureTimeStamp, 
    CompleteCertificateRefsV2 completeCertificateRefs, CompleteRevocationRefs completeRevocationRefs,
    AttributeCertificateRefsV2 attributeCertificateRefs, AttributeRevocationRefs attributeRevocationRefs,  
    List refsOnlyTimeStamp,  
    CertificateValues certificateValues, RevocationValues revocationValues, 
    AttrAuthoritiesCertValues attrAuthoritiesCertValues, AttributeRevocationValues attributeRevocationValues,   
    List archiveTimeStamp, SignaturePolicyStore signaturePolicyStore, String id); 

	/**
	 * Constructs an empty <code>UnsignedSignatureProperties</code>.
	 * These properties may be only used if already existing <code>ds:Signature</code>
	 * element is enveloped again. The enveloped signature must not yet contain
	 * a <code>xds:Object</code> element (with a <code>QualifyingProperties</code>)
	 * if a new <code>xds:Object</code> element is to be added to the enveloping signature.
	 * 
	 * @param counterSignature the list of <code>CounterSignature</code>s.
	 * @param id the optional <code>Id</code> attribute.
   * @return the new <code>UnsignedSignatureProperties</code> can be used 
   * within the <code>UnsignedProperties</code>. 
   * @throws NullPointerException If <code>counterSignature</code> is <code>null</code>.
   */
  public abstract UnsignedSignatureProperties newUnsignedSignatureProperties(
      List counterSignature, String id);
  
  /**
   * Creates a new <code>UnsignedDataObjectProperties</code> from the specified 
   * list of unsigned data object properties (<code>UnsignedDataObjectProperty</code>s).
   * @param properties the list of properties.
   * @param id the optional value of the ID attribute (may be <code>null</code>).
   * @return the new <code>UnsignedDataObjectProperties</code> can be used within 
   * the <code>UnsignedProperties</code>.
   */
  public abstract UnsignedDataObjectProperties newUnsignedDataObjectProperties (
    List properties, String id);
	
	/**
	 * Creates a new <code>QualifyingPropertiesReference</code>.
	 * 
	 * @param uri the URI of the <code>QualifyingProperties</code> element.
	 * @param transforms the optional list of transforms (may be <code>null</code>).
	 * @param id the optional <code>Id</code> attribute of 
	 * the <code>QualifyingPropertiesReference</code> element
	 * (may be <code>null</code>).
	 * @return a new instance of <code>QualifyingPropertiesReference</code>.
	 */
	public abstract QualifyingPropertiesReference newQualifyingPropertiesReference(
			String uri, List transforms, String id);

}
