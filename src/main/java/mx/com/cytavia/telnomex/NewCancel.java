/*
 * Builds, signs, sends and checks a request to cancel one stamped CFDI by its UUID. The NewCancel
 * method must run first. It stores the BeanCFDI and takes the company's Properties. It then either
 * adopts the given DOM Document or builds a Cancelacion element holding one Folio. firmarXML adds
 * an enveloped XML signature to that same Document. enviarPeticionCancelacion serializes it, sends
 * it in Base64 inside a SOAP cancelarCFDI call and keeps the acuse, result code and description
 * from the reply. validarRespuestaCancelacion reads those fields and throws when the cancellation
 * was refused. The steps share state only through the instance fields.
 */
package mx.com.cytavia.telnomex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import mx.com.telnomex.kernel.bean.BeanCFDI;

import biz.source_code.base64Coder.Base64Coder;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.ssl.PKCS8Key;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.w3c.dom.Document;

/**
 * Peticion de cancelacion de un CFDI timbrado ante el PAC: arma el XML de cancelacion, lo firma
 * con el certificado y la llave de la empresa, lo envia por SOAP y lee el acuse.
 */
public class NewCancel {

    /**
     * Namespace of the Cancelacion, Folios and Folio elements built in NewCancel; the root also
     * declares it as its default namespace.
     */
    private static final String NS_CANCELACION = "http://cancelacfd.sat.gob.mx";

    private BeanCFDI request;
    /**
     * The request document; firmarXML adds the Signature under its root element and
     * enviarPeticionCancelacion sends it as it stands after that.
     */
    private Document doc;
    private Properties parametros;
    /**
     * Enables logging of the full SOAP request and response; only enviarPeticionCancelacion sets
     * it, and only ever to true.
     */
    private boolean plog = false;
    /**
     * This field and the two below are filled from the SOAP reply by enviarPeticionCancelacion and
     * read by validarRespuestaCancelacion; they stay null until a reply has been parsed.
     */
    private String codigoResultado;
    private String codigoDescripcion;
    /**
     * Base64 text of the acuse XML; parseStringToDocument decodes it.
     */
    private String acuse;

    private static Logger log = LogManager.getLogger();

    /**
     * Prepara la peticion de cancelacion del UUID de request. Si doc es null se arma el documento
     * Cancelacion; si no, se usa doc como la peticion.
     */
    public void NewCancel(BeanCFDI request, Document doc) throws Exception {
        this.request = request;
        this.parametros = request.getEmpresa().getPropiedades();
        // A document passed in is used unchanged and no Cancelacion is built, so it must already
        // have the root element that firmarXML signs.
        if (doc != null) {
            this.doc = doc;
            return;
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        this.doc = dbf.newDocumentBuilder().newDocument();

        org.w3c.dom.Element cancelacion = this.doc.createElementNS(NS_CANCELACION, "Cancelacion");
        // La declaracion xmlns va como atributo para que la forma canonica que se firma sea la
        // misma que lee quien recibe el XML.
        cancelacion.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", NS_CANCELACION);
        cancelacion.setAttribute("RfcEmisor", request.getEmpresa().getEmisor().getRfc());
        // Fecha comes from the JVM's clock in the default time zone, to whole seconds and with no
        // zone suffix.
        cancelacion.setAttribute("Fecha", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));

        org.w3c.dom.Element folios = this.doc.createElementNS(NS_CANCELACION, "Folios");
        org.w3c.dom.Element folio = this.doc.createElementNS(NS_CANCELACION, "Folio");
        folio.setAttribute("UUID", request.getUUID());
        folio.setAttribute("Motivo", request.getBeanComprobante().getMotivoCancelacion());
        String folioSustitucion = request.getBeanComprobante().getFolioSustitucion();
        // FolioSustitucion is written only when it is neither null nor empty; otherwise the Folio
        // carries just UUID and Motivo.
        if (folioSustitucion != null && !folioSustitucion.isEmpty()) {
            folio.setAttribute("FolioSustitucion", folioSustitucion);
        }
        folios.appendChild(folio);
        cancelacion.appendChild(folios);
        // The root is attached last, after its children, giving the tree Cancelacion > Folios >
        // Folio with one Folio.
        this.doc.appendChild(cancelacion);
    }

    /**
     * Firma enveloped (XML-DSig) de la peticion con la llave de la empresa; el certificado va en
     * KeyInfo > X509Data.
     */
    public void firmarXML() throws Exception {
        // The key bytes are an encrypted PKCS#8 key that PKCS8Key decrypts with this password; the
        // password must not be null because toCharArray is called on it.
        byte[] llave = request.getEmpresa().getCertificado().getLlave();
        String pass = request.getEmpresa().getCertificado().getPass();

        InputStream bis = new ByteArrayInputStream(llave);
        PKCS8Key key = new PKCS8Key(bis, pass.toCharArray());
        PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(key.getDecryptedBytes());
        // The decrypted bytes are read back as an RSA private key, so generatePrivate fails for a
        // key of any other algorithm.
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = kf.generatePrivate(privKeySpec);

        // The certificate is parsed only to place it in KeyInfo; the signature value itself comes
        // from privateKey.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate certificado = (X509Certificate) cf.generateCertificate(
                new ByteArrayInputStream(request.getEmpresa().getCertificado().getCertificado()));

        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        // The empty URI points at the whole document. The enveloped transform drops the Signature
        // element before the SHA-256 digest, so the signature can sit inside the root it signs.
        Reference ref = fac.newReference("",
                fac.newDigestMethod(DigestMethod.SHA256, null),
                Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)),
                null, null);
        // Inclusive canonicalization with RSA-SHA256 over the single reference above.
        SignedInfo si = fac.newSignedInfo(
                fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
                Collections.singletonList(ref));

        KeyInfoFactory kif = fac.getKeyInfoFactory();
        X509Data x509Data = kif.newX509Data(Collections.singletonList(certificado));
        KeyInfo ki = kif.newKeyInfo(Collections.singletonList(x509Data));

        // Giving the root element as parent makes sign() append the Signature as the root's last
        // child, so this must run after the document is complete.
        DOMSignContext dsc = new DOMSignContext(privateKey, doc.getDocumentElement());
        XMLSignature signature = fac.newXMLSignature(si, ki);
        signature.sign(dsc);
    }

    /**
     * Envia la peticion firmada al PAC (cancelacion.url). Una falla de transporte lanza la
     * excepcion.
     */
    public void enviarPeticionCancelacion() throws Exception {
        // Only the exact string true turns logging on; any other value or a missing property
        // leaves plog unchanged.
        if ("true".equals(parametros.getProperty("calidad"))) {
            plog = true;
        }
        StringWriter sw = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw));
        // The serialized document, signature included, is turned into UTF-8 bytes and then into
        // line-broken Base64; that string becomes the documentoXML value.
        String documento = Base64Coder.encodeLines(sw.toString().getBytes("UTF-8"));

        // agenteTI comes from timbrado.agenteTI, or from a fixed default when the property is
        // absent.
        String agente = parametros.getProperty("timbrado.agenteTI", "AGENTE_TI_ID");

        MessageFactory messageFactory = MessageFactory.newInstance();
        SOAPMessage soapMessage = messageFactory.createMessage();
        soapMessage.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8");
        SOAPPart soapPart = soapMessage.getSOAPPart();
        SOAPEnvelope se = soapPart.getEnvelope();
        // The envelope's default prefix declaration is removed and soapenv is declared. The
        // envelope, header and body are then all switched to that prefix.
        se.removeNamespaceDeclaration(se.getPrefix());
        se.addNamespaceDeclaration("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
        se.setPrefix("soapenv");
        se.getHeader().setPrefix("soapenv");
        se.getBody().setPrefix("soapenv");

        SOAPBody sb = se.getBody();
        SOAPElement operacion = sb.addChildElement("cancelarCFDI", "urn", "urn:respuestaTimbrado");
        // suscriptorRFC falls back to the emitter's RFC when timbrado.suscriptorRFC is not set.
        operacion.addChildElement("suscriptorRFC").setValue(parametros.getProperty("timbrado.suscriptorRFC", request.getEmpresa().getEmisor().getRfc()));
        operacion.addChildElement("agenteTI").setValue(agente);
        operacion.addChildElement("documentoXML").setValue(documento);
        // saveChanges runs before the message is written or sent so that its headers match the
        // content just added.
        soapMessage.saveChanges();

        if (plog) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            soapMessage.writeTo(out);
            log.info("Peticion de cancelacion: " + new String(out.toByteArray(), "UTF-8"));
        }

        SOAPConnection soapConnection = SOAPConnectionFactory.newInstance().createConnection();
        try {
            // The call blocks until the reply arrives; a transport failure throws, and the finally
            // block still closes the connection.
            SOAPMessage soapResponse = soapConnection.call(soapMessage, parametros.getProperty("cancelacion.url"));
            if (plog) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                soapResponse.writeTo(out);
                log.info("Respuesta de cancelacion: " + new String(out.toByteArray(), "UTF-8"));
            }
            // The reply is read by position. The first child of the body's first child must hold
            // the acuse, result code and description as its first three child nodes, in that
            // order.
            org.w3c.dom.Node ret = soapResponse.getSOAPBody().getChildNodes().item(0).getChildNodes().item(0);
            acuse = ret.getChildNodes().item(0).getTextContent();
            codigoResultado = ret.getChildNodes().item(1).getTextContent();
            codigoDescripcion = ret.getChildNodes().item(2).getTextContent();
        } finally {
            soapConnection.close();
        }
    }

    /**
     * Lanza una excepcion con el codigo y la descripcion del PAC si no proceso la peticion, o con
     * el EstatusUUID del acuse si no es 201 (cancelado) ni 202 (cancelado previamente).
     */
    public void validarRespuestaCancelacion() throws Exception {
        // Any result other than 100 throws with the PAC's code and description, including null
        // when no reply was parsed; the acuse is decoded only after this check passes.
        if (!"100".equals(codigoResultado)) {
            throw new Exception("El PAC respondio " + codigoResultado + ": " + codigoDescripcion);
        }
        Element raiz = parseStringToDocument().getRootElement();
        // Folios and EstatusUUID are looked up in the root's own namespace, so they are found as
        // long as they share that namespace with the root.
        Namespace ns = raiz.getNamespace();
        Element folios = raiz.getChild("Folios", ns);
        // A missing Folios or EstatusUUID gives null, which fails the check below. The text is
        // trimmed, so " 201 " counts as 201.
        String estatus = folios == null ? null : folios.getChildTextTrim("EstatusUUID", ns);
        // Example: EstatusUUID 202 passes, while 205 or null throws with the request's UUID and
        // that value.
        if (!"201".equals(estatus) && !"202".equals(estatus)) {
            throw new Exception("El PAC no cancelo el UUID " + request.getUUID() + ", EstatusUUID: " + estatus);
        }
    }

    /**
     * El acuse del PAC como documento JDOM.
     */
    public org.jdom.Document parseStringToDocument() throws Exception {
        // acuse is Base64 text. It is decoded to raw bytes and parsed from a stream, so the parser
        // takes the encoding from the XML itself.
        byte[] xml = Base64.decodeBase64(acuse);
        return new SAXBuilder().build(new ByteArrayInputStream(xml));
    }
}
