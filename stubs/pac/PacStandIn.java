/*
 * Stand-in for the PAC (the stamping provider's server), for runs and tests. It is not the
 * provider's service: it answers Send's stamping and recovery calls and NewCancel's cancellation
 * call on 127.0.0.1 with its own key, keeping what it stamps in memory only.
 *
 * Start: java stubs/pac/PacStandIn.java <port> <xslt folder>
 */
package pac;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PacStandIn {

    private static final String NS_TFD = "http://www.sat.gob.mx/TimbreFiscalDigital";
    private static final String NS_CANCELACION = "http://cancelacfd.sat.gob.mx";
    private static final String RFC_PROV_CERTIF = "PSI010101AA1";
    /**
     * This certificate number is fixed and goes on every timbre. A real PAC puts the number of the
     * SAT certificate it seals with.
     */
    private static final String NO_CERTIFICADO_SAT = "00001000000700000001";
    private static final DateTimeFormatter FORMATO_FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final HttpServer servidor;
    private final String carpetaXSLT;
    private final KeyPair llaves;
    // Sello del comprobante -> CFDI timbrado (Base64)
    private final Map<String, String> timbradosPorSello = new HashMap<>();
    // UUID -> RFC del emisor; canceladas guarda los UUID ya cancelados
    private final Map<String, String> emisorPorUUID = new HashMap<>();
    private final List<String> canceladas = new ArrayList<>();

    private PacStandIn(int puerto, String carpetaXSLT) throws Exception {
        this.carpetaXSLT = carpetaXSLT;
        KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA");
        generador.initialize(2048);
        // The key that makes every SelloSAT is generated anew at each start and has no
        // certificate. Seals from here therefore match no certificate the SAT issued, unlike a
        // real PAC's seals.
        llaves = generador.generateKeyPair();
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/timbrado", ex -> atender(ex, "timbrado"));
        servidor.createContext("/recuperacion", ex -> atender(ex, "recuperacion"));
        servidor.createContext("/cancelacion", ex -> atender(ex, "cancelacion"));
        servidor.start();
    }

    public static PacStandIn start(int puerto, String carpetaXSLT) throws Exception {
        return new PacStandIn(puerto, carpetaXSLT);
    }

    public int getPort() {
        return servidor.getAddress().getPort();
    }

    public void stop() {
        servidor.stop(0);
    }

    public static void main(String[] args) throws Exception {
        PacStandIn pac = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("PAC stand-in escuchando en http://127.0.0.1:" + pac.getPort() + " (xslt: " + args[1] + ")");
    }

    private void atender(HttpExchange ex, String operacion) throws IOException {
        byte[] respuesta;
        int estado = 200;
        try (InputStream in = ex.getRequestBody()) {
            byte[] peticion = in.readAllBytes();
            if (operacion.equals("timbrado")) {
                respuesta = timbrar(peticion);
            } else if (operacion.equals("recuperacion")) {
                respuesta = recuperar(peticion);
            } else {
                respuesta = cancelar(peticion);
            }
        } catch (Exception e) {
            e.printStackTrace();
            estado = 500;
            respuesta = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", estado == 200 ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(estado, respuesta.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(respuesta);
        }
    }

    private byte[] timbrar(byte[] peticion) throws Exception {
        byte[] cfdi;
        Element raiz;
        try {
            cfdi = Base64.getMimeDecoder().decode(documentoXML(peticion));
            raiz = parsear(cfdi).getDocumentElement();
        } catch (Exception e) {
            return respuestaTimbrado("", "301", "XML mal formado o Base64 invalido");
        }
        boolean v32 = "3.2".equals(raiz.getAttribute("version"));
        String sello = raiz.getAttribute(v32 ? "sello" : "Sello");
        boolean valido;
        try {
            X509Certificate certificado = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getMimeDecoder().decode(raiz.getAttribute(v32 ? "certificado" : "Certificado"))));
            Signature firma = Signature.getInstance(v32 ? "SHA1withRSA" : "SHA256withRSA");
            firma.initVerify(certificado.getPublicKey());
            firma.update(cadena(v32 ? "cadenaoriginal_3_2.xslt" : "cadenaoriginal40.xslt", cfdi).getBytes(StandardCharsets.UTF_8));
            valido = firma.verify(Base64.getMimeDecoder().decode(sello));
        } catch (IllegalArgumentException | java.security.GeneralSecurityException e) {
            valido = false;
        }
        // Only the seal and a repeated seal are checked before stamping. A real PAC also rejects
        // documents that break the SAT's schema and rules, or whose certificate the SAT did not
        // issue.
        if (!valido) {
            return respuestaTimbrado("", "302", "Sello mal formado o invalido");
        }
        if (timbradosPorSello.containsKey(sello)) {
            return respuestaTimbrado("", "307", "El CFDI contiene un timbre previo");
        }

        String uuid = UUID.randomUUID().toString().toUpperCase();
        Map<String, String> timbre = new LinkedHashMap<>();
        if (v32) {
            // In the order DOMXML writes the 1.0 timbre, so both make the same cadena with the
            // document-order stylesheet.
            timbre.put("UUID", uuid);
            timbre.put("FechaTimbrado", LocalDateTime.now().format(FORMATO_FECHA));
            timbre.put("noCertificadoSAT", NO_CERTIFICADO_SAT);
            timbre.put("selloCFD", sello);
            timbre.put("version", "1.0");
        } else {
            timbre.put("Version", "1.1");
            timbre.put("UUID", uuid);
            timbre.put("FechaTimbrado", LocalDateTime.now().format(FORMATO_FECHA));
            timbre.put("RfcProvCertif", RFC_PROV_CERTIF);
            timbre.put("SelloCFD", sello);
            timbre.put("NoCertificadoSAT", NO_CERTIFICADO_SAT);
        }
        ByteArrayOutputStream soloTimbre = new ByteArrayOutputStream();
        XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(soloTimbre, "UTF-8");
        escribirTimbre(w, timbre);
        w.close();
        Signature firmaSAT = Signature.getInstance(v32 ? "SHA1withRSA" : "SHA256withRSA");
        firmaSAT.initSign(llaves.getPrivate());
        firmaSAT.update(cadena(v32 ? "cadenaoriginal_TFD_1_0.xslt" : "cadenaoriginal_TFD_1_1.xslt", soloTimbre.toByteArray())
                .getBytes(StandardCharsets.UTF_8));
        timbre.put(v32 ? "selloSAT" : "SelloSAT", Base64.getEncoder().encodeToString(firmaSAT.sign()));

        String timbrado = Base64.getEncoder().encodeToString(agregarTimbre(cfdi, raiz, timbre));
        timbradosPorSello.put(sello, timbrado);
        emisorPorUUID.put(uuid, rfcEmisor(raiz, v32));
        return respuestaTimbrado(timbrado, "100", "Comprobante timbrado satisfactoriamente");
    }

    private byte[] recuperar(byte[] peticion) throws Exception {
        Element raiz;
        try {
            raiz = parsear(Base64.getMimeDecoder().decode(documentoXML(peticion))).getDocumentElement();
        } catch (Exception e) {
            return respuestaTimbrado("", "301", "XML mal formado o Base64 invalido");
        }
        String timbrado = timbradosPorSello.get(raiz.getAttribute("3.2".equals(raiz.getAttribute("version")) ? "sello" : "Sello"));
        if (timbrado == null) {
            return respuestaTimbrado("", "304", "No existe un CFDI timbrado para este documento");
        }
        return respuestaTimbrado(timbrado, "100", "Comprobante recuperado satisfactoriamente");
    }

    private byte[] cancelar(byte[] peticion) throws Exception {
        Document solicitud;
        try {
            solicitud = parsear(Base64.getMimeDecoder().decode(documentoXML(peticion)));
        } catch (Exception e) {
            return respuestaCancelacion("", "301", "XML mal formado o Base64 invalido");
        }
        boolean valida;
        try {
            Node firma = solicitud.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
            DOMValidateContext contexto = new DOMValidateContext(new KeySelector() {
                @Override
                public KeySelectorResult select(javax.xml.crypto.dsig.keyinfo.KeyInfo keyInfo, Purpose proposito,
                        javax.xml.crypto.AlgorithmMethod metodo, javax.xml.crypto.XMLCryptoContext ctx) throws KeySelectorException {
                    for (Object dato : keyInfo.getContent()) {
                        if (dato instanceof X509Data) {
                            for (Object x : ((X509Data) dato).getContent()) {
                                if (x instanceof X509Certificate) {
                                    PublicKey llave = ((X509Certificate) x).getPublicKey();
                                    return () -> llave;
                                }
                            }
                        }
                    }
                    throw new KeySelectorException("La firma no trae X509Certificate");
                }
            }, firma);
            valida = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(contexto).validate(contexto);
        } catch (Exception e) {
            valida = false;
        }
        if (!valida) {
            return respuestaCancelacion("", "302", "Firma mal formada o invalida");
        }
        String rfc = solicitud.getDocumentElement().getAttribute("RfcEmisor");
        StringBuilder acuse = new StringBuilder("<Acuse xmlns=\"" + NS_CANCELACION + "\" Fecha=\"")
                .append(LocalDateTime.now().format(FORMATO_FECHA)).append("\" RfcEmisor=\"").append(escapar(rfc)).append("\">");
        NodeList folios = solicitud.getElementsByTagNameNS(NS_CANCELACION, "Folio");
        for (int i = 0; i < folios.getLength(); i++) {
            String uuid = ((Element) folios.item(i)).getAttribute("UUID");
            String estatus;
            if (!rfc.equals(emisorPorUUID.get(uuid))) {
                estatus = "205";
            } else if (canceladas.contains(uuid)) {
                estatus = "202";
            } else {
                canceladas.add(uuid);
                estatus = "201";
            }
            acuse.append("<Folios><UUID>").append(escapar(uuid)).append("</UUID><EstatusUUID>").append(estatus)
                    .append("</EstatusUUID></Folios>");
        }
        acuse.append("</Acuse>");
        return respuestaCancelacion(Base64.getEncoder().encodeToString(acuse.toString().getBytes(StandardCharsets.UTF_8)),
                "100", "Solicitud de cancelacion procesada");
    }

    private String documentoXML(byte[] peticion) throws Exception {
        return parsear(peticion).getElementsByTagNameNS("*", "documentoXML").item(0).getTextContent();
    }

    private static Document parsear(byte[] xml) throws Exception {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        fabrica.setNamespaceAware(true);
        return fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    /*
     * The stylesheet runs on the parsed bytes (not on a DOM), so it sees the attributes in the order
     * they were written, as the kernel's JDOM source gives them; a DOM would hand them over sorted.
     */
    private String cadena(String hoja, byte[] xml) throws Exception {
        StringWriter salida = new StringWriter();
        TransformerFactory.newInstance().newTransformer(new StreamSource(new File(carpetaXSLT, hoja)))
                .transform(new StreamSource(new ByteArrayInputStream(xml)), new StreamResult(salida));
        return salida.toString();
    }

    private static String rfcEmisor(Element raiz, boolean v32) {
        NodeList emisores = raiz.getElementsByTagNameNS(raiz.getNamespaceURI(), "Emisor");
        return emisores.getLength() == 0 ? "" : ((Element) emisores.item(0)).getAttribute(v32 ? "rfc" : "Rfc");
    }

    private static void escribirTimbre(XMLStreamWriter w, Map<String, String> timbre) throws Exception {
        w.writeStartElement("tfd", "TimbreFiscalDigital", NS_TFD);
        w.writeNamespace("tfd", NS_TFD);
        for (Map.Entry<String, String> atributo : timbre.entrySet()) {
            w.writeAttribute(atributo.getKey(), atributo.getValue());
        }
        w.writeEndElement();
    }

    /*
     * Copies the CFDI node by node (keeping its attribute order) and puts the timbre at the end of
     * the root's Complemento, or in a new Complemento appended to the root.
     */
    private static byte[] agregarTimbre(byte[] cfdi, Element raiz, Map<String, String> timbre) throws Exception {
        XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(new ByteArrayInputStream(cfdi));
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(salida, "UTF-8");
        w.writeStartDocument("UTF-8", "1.0");
        String ns = texto(raiz.getNamespaceURI());
        int nivel = 0;
        boolean puesto = false;
        while (r.hasNext()) {
            switch (r.next()) {
                case XMLStreamConstants.START_ELEMENT:
                    nivel++;
                    w.writeStartElement(texto(r.getPrefix()), r.getLocalName(), texto(r.getNamespaceURI()));
                    for (int i = 0; i < r.getNamespaceCount(); i++) {
                        if (texto(r.getNamespacePrefix(i)).isEmpty()) {
                            w.writeDefaultNamespace(texto(r.getNamespaceURI(i)));
                        } else {
                            w.writeNamespace(r.getNamespacePrefix(i), texto(r.getNamespaceURI(i)));
                        }
                    }
                    for (int i = 0; i < r.getAttributeCount(); i++) {
                        if (texto(r.getAttributePrefix(i)).isEmpty()) {
                            w.writeAttribute(r.getAttributeLocalName(i), r.getAttributeValue(i));
                        } else {
                            w.writeAttribute(r.getAttributePrefix(i), r.getAttributeNamespace(i), r.getAttributeLocalName(i),
                                    r.getAttributeValue(i));
                        }
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    if (!puesto && nivel == 2 && r.getLocalName().equals("Complemento") && ns.equals(texto(r.getNamespaceURI()))) {
                        escribirTimbre(w, timbre);
                        puesto = true;
                    } else if (!puesto && nivel == 1) {
                        w.writeStartElement(texto(raiz.getPrefix()), "Complemento", ns);
                        escribirTimbre(w, timbre);
                        w.writeEndElement();
                        puesto = true;
                    }
                    nivel--;
                    w.writeEndElement();
                    break;
                case XMLStreamConstants.CHARACTERS:
                case XMLStreamConstants.SPACE:
                    w.writeCharacters(r.getText());
                    break;
                case XMLStreamConstants.CDATA:
                    w.writeCData(r.getText());
                    break;
                case XMLStreamConstants.COMMENT:
                    w.writeComment(r.getText());
                    break;
                case XMLStreamConstants.PROCESSING_INSTRUCTION:
                    w.writeProcessingInstruction(r.getPITarget(), r.getPIData());
                    break;
                default:
                    break;
            }
        }
        w.writeEndDocument();
        w.close();
        return salida.toByteArray();
    }

    private static String texto(String valor) {
        return valor == null ? "" : valor;
    }

    private static byte[] respuestaTimbrado(String documento, String codigo, String descripcion) {
        return respuesta("timbrarCFDIResponse", "documentoTimbrado", documento, codigo, descripcion);
    }

    private static byte[] respuestaCancelacion(String acuse, String codigo, String descripcion) {
        return respuesta("cancelarCFDIResponse", "acuse", acuse, codigo, descripcion);
    }

    // No whitespace between elements: Send reads the answer by child position.
    private static byte[] respuesta(String elemento, String campo, String valor, String codigo, String descripcion) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<ns1:" + elemento + " xmlns:ns1=\"urn:respuestaTimbrado\"><return>"
                + "<" + campo + ">" + valor + "</" + campo + ">"
                + "<codigoResultado>" + codigo + "</codigoResultado>"
                + "<codigoDescripcion>" + escapar(descripcion) + "</codigoDescripcion>"
                + "</return></ns1:" + elemento + "></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
