/*
 * Builds and signs CFDI electronic invoices. XSLT transforms turn a cloned JDOM comprobante or
 * timbre element into its cadena original. The signing methods read that cadena from the BeanCFDI,
 * hash it with SHA-256, sign it with the issuer's RSA private key and return the signature as
 * Base64. A caller must therefore set the cadena in the bean before calling a signing method.
 * Static helpers turn raw strings into values for JAXB fields, returning null for empty or
 * unparsable input so the field is left unset.
 */
package mx.com.telnomex.kernel.cfdi33;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.cytavia.telnomex.CadenaOriginal40;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.ssl.PKCS8Key;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

public class Utilerias
{
	public Utilerias() {
	}
	
	/**
	 * Se genera un sello digital con la llave
	 * y la cadenao riginal de un XML CFDI 3.3
	 * @param request
	 */
	public String obtenerSelloDigital33(BeanCFDI request)
	throws Exception
	{
		// The key bytes hold a password-protected PKCS#8 private key, and pass must not be null
		// because toCharArray is called on it.
		byte[] llave = request.getEmpresa().getCertificado().getLlave();
		String pass = request.getEmpresa().getCertificado().getPass();

		InputStream bis = new ByteArrayInputStream(llave);
		// PKCS8Key decrypts the key with the password, and getDecryptedBytes yields plain PKCS#8
		// DER. PKCS8EncodedKeySpec needs that form before KeyFactory can rebuild an RSA
		// PrivateKey.
		PKCS8Key key = new PKCS8Key(bis, pass.toCharArray());
		PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(key.getDecryptedBytes());
		KeyFactory kf = KeyFactory.getInstance("RSA");

		PrivateKey privateKey = kf.generatePrivate(privKeySpec);
		// SHA256withRSA hashes the input with SHA-256 and signs the digest, so a 2048-bit key
		// gives a 256-byte signature whatever the cadena's length.
		Signature instance = Signature.getInstance("SHA256withRSA");
		instance.initSign(privateKey);

		// The cadena is signed as UTF-8 bytes, so a character such as "ñ" adds two bytes to the
		// digest; another encoding would give a different sello.
		Charset csets = Charset.forName("UTF-8");
		instance.update(csets.encode(request.getCadenaOriginalDelCFDI()));
		byte[] signature = instance.sign();

		// Base64 makes the binary signature printable text that can be stored in the XML.
		return Base64.encodeBase64String(signature);
	}

	/**
	 * Se genera un sello digital con la llave
	 * y la cadenao riginal de un XML CFDI 4.0
	 * @param request
	 */
	public String obtenerSelloDigital40(BeanCFDI request)
			throws Exception
	{
		// Runs the same steps as the 3.3 method; the result differs only through the cadena the
		// bean holds.
		byte[] llave = request.getEmpresa().getCertificado().getLlave();
		String pass = request.getEmpresa().getCertificado().getPass();

		InputStream bis = new ByteArrayInputStream(llave);
		PKCS8Key key = new PKCS8Key(bis, pass.toCharArray());
		PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(key.getDecryptedBytes());
		KeyFactory kf = KeyFactory.getInstance("RSA");

		PrivateKey privateKey = kf.generatePrivate(privKeySpec);
		Signature instance = Signature.getInstance("SHA256withRSA");
		instance.initSign(privateKey);

		Charset csets = Charset.forName("UTF-8");
		instance.update(csets.encode(request.getCadenaOriginalDelCFDI()));
		byte[] signature = instance.sign();

		return Base64.encodeBase64String(signature);
	}

	/**
	 * Se genera la cadena original de un XML CFDI 3.3
	 * @param carpetaXSLT
	 * @param Comprobante
	 * @throws Exception
	 */
	public String obCad33(String carpetaXSLT, org.jdom.Element Comprobante)
	throws Exception
	{
		// A new factory and Transformer are built on every call, so the stylesheet file is read
		// and compiled each time. Its path is the given folder plus the fixed file name.
		TransformerFactory factory =  TransformerFactory.newInstance();
		String cadenaoriginal_3_3 = carpetaXSLT +File.separatorChar +"cadenaoriginal_3_3.xslt";
		Transformer transformer = factory.newTransformer(new StreamSource(cadenaoriginal_3_3));

		// A JDOM Element can belong to only one parent, so the transform works on a clone in a new
		// Document and the caller's element stays in its own tree.
		Document docComprobante = new Document( (Element) Comprobante.clone());
		JDOMSource source = new JDOMSource(docComprobante);
		JDOMResult result = new JDOMResult();
		transformer.transform(source, result);

		// The stylesheet's text output lands in the JDOMResult as a node list. The cadena is taken
		// from the first node, so empty output or a first node that is not Text throws instead of
		// returning.
		return ((Text) result.getResult().get(0)).getText();
	}

	/**
	 * Se genera la cadena original de un XML CFDI 4.0
	 * @param carpetaXSLT
	 * @param Comprobante
	 * @throws Exception
	 */
	public String obCad40(String carpetaXSLT, org.jdom.Element Comprobante)
			throws Exception
	{
		// Each call takes a new Transformer from the object returned by getCachedXSLT, so
		// concurrent calls never share one and no stylesheet path is built here.
		Transformer transformer = CadenaOriginal40.getInstance().getCachedXSLT().newTransformer();

		Document docComprobante = new Document( (Element) Comprobante.clone());
		JDOMSource source = new JDOMSource(docComprobante);
		JDOMResult result = new JDOMResult();
		transformer.transform(source, result);

		return ((Text) result.getResult().get(0)).getText();
	}

	/**
	 * Crea la cadena original del TFD 1.1
	 * @param carpetaXSLT
	 * @param tfd
	 * @throws Exception
	 */
	public String obCadTFD33(String carpetaXSLT, org.jdom.Element tfd)
	throws Exception
	{
		// Follows the same clone-and-transform steps as obCad33, using the TFD 1.1 stylesheet on
		// the timbre element.
		TransformerFactory factory =  TransformerFactory.newInstance();
		String cadenaoriginal_TFD_1_1 = carpetaXSLT + File.separatorChar +"cadenaoriginal_TFD_1_1.xslt";
		Transformer transformer = factory.newTransformer(new StreamSource(cadenaoriginal_TFD_1_1));

		Document docComprobante = new Document( (Element) tfd.clone());
		JDOMSource source = new JDOMSource(docComprobante);
		JDOMResult result = new JDOMResult();
		transformer.transform(source, result);

		return ((Text) result.getResult().get(0)).getText();
	}

	/**
	 * Valida la cadena
	 * @param value
	 */
	public static String getValue(String value)
	{
		// An empty string becomes null so an optional attribute is left out rather than written
		// empty; whitespace-only text such as " " is returned unchanged.
		if((value != null) && !value.isEmpty()) {
			return value;
		} else {
			return null;
		}
	}

	/**
	 * Obtiene un objeto fecha XMLGregorianCalendar
	 * @param date
	 */
	public static XMLGregorianCalendar getDate(String date)
	{
		try {
			// Expects local time with no zone or fraction, where kk is the hour field running 1 to
			// 24; parse ignores any text after the seconds.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");
			Date dob = df.parse(date);
			// The calendar uses the JVM's default time zone to read the parsed instant.
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(dob);
			XMLGregorianCalendar xmlDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
			// Clearing the time zone means no offset is written, and the fractional second is
			// forced to zero.
			xmlDate.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
			xmlDate.setFractionalSecond(BigDecimal.ZERO);
			return xmlDate;
		} catch (Exception ex) {
			// Any failure, including null or badly formed input, is printed, and the method
			// returns null so the field stays unset.
			System.out.println("Error parseo fecha:" + ex);
			return null;
		}
	}

	/**
	 * Obtiene un BigDecimal
	 * @param value
	 */
	public static BigDecimal getDecimal(String value)
	{
		// Text that is not a number, such as "abc", returns null instead of throwing
		// NumberFormatException, while "1.50" keeps its scale of 2.
		if((value != null) && !value.isEmpty()) {
			try {
				return new BigDecimal(value);
			} catch (Exception ex) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Converts with the same rules as getDecimal: null, empty or non-numeric text gives null.
	 */
	public static BigDecimal getDecimalTipoCambio(String value)
	{
		if((value != null) && !value.isEmpty()) {
			try {
				return new BigDecimal(value);
			} catch (Exception ex) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Also turns zero into null. compareTo ignores scale, so "0.00" and "0" both give null, which
	 * equals would not do.
	 */
	public static BigDecimal getDecimalDiffCero(String value)
	{
		BigDecimal decimal = getDecimal(value);
		if (decimal != null) {
			return (decimal.compareTo(BigDecimal.ZERO) == 0) ? null : decimal;
		} else {
			return null;
		}
	}
}
