/*
 * Sends a CFDI document to a SOAP stamping or recovery service and turns the reply into a
 * BRespuestaTimbrado. Each send method builds the same timbrarCFDI DOM request from the Properties
 * given to setParametros and the optional station and CRE values. It then picks an endpoint,
 * passes the request to SimpleGenericHTTPSoapClient, and maps a missing or error-looking reply to
 * a fixed result code. Only a reply that passes those checks is stored in strSOAPResponse,
 * together with the serialized request, before parseResponse reads the stored reply. setParametros
 * must be called before either send method, and setNumEstacion and setCre before the send they
 * should affect.
 */
package mx.com.cytavia.telnomex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import biz.source_code.base64Coder.Base64Coder;
import mx.com.telnomex.kernel.bean.BRespuestaTimbrado;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class ClienteTimbrado {

    /**
     * The text placed in documentoXML; in calidad mode enviarPeticionTimbrado also decodes it as
     * Base64 and writes the result to cfdi.xml.
     */
    private final String strXML;
    /**
     * Compared with "4.0" to choose the 4.0 endpoints; any other value falls back to the older
     * defaults.
     */
    private final String version;
    /**
     * calidad is dereferenced directly by enviarPeticionTimbrado, and timbrado.ambiente by its 4.0
     * path and by enviarPeticionRecuperacion, so a missing key ends the call with a
     * NullPointerException.
     */
    private Properties parametros;
    private static final String hostURLTEST33
            = "http://www.stamp-test.example/service/timbraCFDI.php?wsdl";

    private static final String hostURLTEST
            = "http://stamp-test.example/service/timbraCFDI.php?wsdl";

    private static final String hostURL
            = "https://www.stamp-prod.example/service/timbraCFDI.php?wsdl";

    private static final String hostURL33
            = "https://www.stamp-prod.example/serviceCFDI/timbraCFDI.php?wsdl";

    private static final String hostURL2
            = "http://www.stamp-alt.example/service/timbraCFDI.php?wsdl";

    private static final String URL_Produccion40 = "https://www.stamp-prod.example/serviceCFDI4/timbraCFDI40.php?wsdl";
    private static final String URL_Pruebas40 = "https://stamp-test.example/serviceCFDI4/timbraCFDI.php?wsdl";
    private static final String URL_TEST_SAT = "https://www.stamp-test.example/service/timbraCFDIC.php?wsdl";
    private static final String QA_WSDL = "http://www.stamp-test.example/service/timbraCFDI.php?wsdl";
    private static final String URL_RECUPERACION = "https://www.stamp-prod.example/serviceCFDI/regresaCFDIU.php?wsdl";
    private static final String URL_TEST_RECUPERACION = "https://www.stamp-test.example/service/regresaCFDIU.php?wsdl";

    /**
     * Set only when a reply passes the status scan, so after a null or error-looking reply it
     * keeps the previous call's value, or null if no call got that far.
     */
    private String strSOAPResponse;
    /**
     * Serialized request DOM, filled at the same moment as strSOAPResponse so guardarMensajesSOAP
     * can write both files.
     */
    private String strSOAPRequest;
    private String numEstacion;
    private String cre;
    private static Logger log = LogManager.getLogger();

    public ClienteTimbrado(String strXML, String version) {
        this.strXML = strXML;
        this.version = version;
    }

    public void setParametros(Properties par) {
        parametros = par;
    }

    /**
     * Builds the stamping request and sends it to the endpoint chosen from version,
     * timbrado.ambiente and calidad. It returns either a result code built here for a failed or
     * error-looking send, or the parsed reply; a reply that cannot be parsed makes it throw
     * instead.
     */
    public BRespuestaTimbrado enviarPeticionTimbrado() throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
        Document peticion = documentBuilder.newDocument();

        // Only the root element is in the service namespace, with the tns prefix; the three
        // children are created without a namespace.
        Element timbrarCFDI = peticion.createElementNS(
                "http://stamp-test.example/service/",
                "tns:timbrarCFDI");

        Element suscriptorRFC = peticion.createElement("suscriptorRFC");
        suscriptorRFC.setTextContent(parametros.getProperty("timbrado.suscriptorRFC"));

        Element agenteTI = peticion.createElement("agenteTI");

        if (numEstacion != null) { //Si existe núm estación y CRE para diferenciar a diferentes agentes agregar
            // With numEstacion "12" and cre null this gives "ES=12|CRE="; the CRE label is written
            // even when its value is missing.
            StringBuilder datosEstacion = new StringBuilder("ES=")
                    .append(numEstacion)
                    .append("|CRE=");
            if (cre != null) {
                datosEstacion.append(cre);
            }
            agenteTI.setTextContent(datosEstacion.toString());
        } else {
            // Without a station number the configured timbrado.agenteTI is used, and the fixed
            // placeholder text only when that key is absent.
            agenteTI.setTextContent(parametros.getProperty("timbrado.agenteTI", "AGENTE_TI_PLACEHOLDER"));
        }

        Element documentoXML = peticion.createElement("documentoXML");
        documentoXML.setTextContent(strXML);

        // Runs before the request is sent, so cfdi.xml in the working directory is overwritten
        // even when the send later fails.
        if (parametros.getProperty("calidad").equals("true")) {
            // Line separators and surrounding blanks are removed before decoding; replaceAll
            // treats the platform separator as a regular expression.
            String b = strXML.replaceAll(System.getProperty("line.separator"), "").trim();
            guardarxml(Base64Coder.decodeString(b));
        }

        timbrarCFDI.appendChild(suscriptorRFC);
        timbrarCFDI.appendChild(agenteTI);
        timbrarCFDI.appendChild(documentoXML);

        peticion.appendChild(timbrarCFDI);

        // URL ambiente
        String swURL = QA_WSDL;
        
        // Example: version "4.0" with ambiente "produccion" picks URL_Produccion40 because the
        // match ignores case; version "3.3" keeps QA_WSDL whatever the ambiente.
        if (version.equals("4.0")) {

            if (parametros.getProperty("timbrado.ambiente").equalsIgnoreCase("PRUEBAS")) {
                swURL = URL_Pruebas40;
            }

            if (parametros.getProperty("timbrado.ambiente").equalsIgnoreCase("PRODUCCION")) {
                swURL = URL_Produccion40;
            }// pruebas estrés
            if (parametros.getProperty("timbrado.ambiente").equalsIgnoreCase("ESTRESS")) {
                swURL = URL_Pruebas40;
            }
        }

        // Modo calidad: URLs de pruebas
        if (parametros.getProperty("calidad").equals("true")) {
            // Applied after the ambiente choice, so calidad mode overrides even PRODUCCION.
            swURL = version.equals("4.0") ? URL_Pruebas40 : URL_TEST_SAT;
        }

        SimpleGenericHTTPSoapClient soapClient = new SimpleGenericHTTPSoapClient(swURL);
        String sendSOAPMessage = soapClient.sendSOAPMessage(peticion);

        BRespuestaTimbrado respuesta;

        // A null reply is reported as code 0 and leaves the stored request and response untouched.
        if (sendSOAPMessage == null) {
            respuesta = new BRespuestaTimbrado();
            respuesta.setCodigoResultado("0");
            respuesta.setCodigoDescripcion("Error al enviar peticion");
        } else {
            // Only the trailing "null" is cut, so the same word inside the body stays.
            if (sendSOAPMessage.endsWith("null")) {
                sendSOAPMessage = sendSOAPMessage.substring(0, sendSOAPMessage.length() - 4);
            }
            // A second pass removes a doubled suffix: a reply ending in "nullnull" loses both.
            if (sendSOAPMessage.endsWith("null")) {
                sendSOAPMessage = sendSOAPMessage.substring(0, sendSOAPMessage.length() - 4);
            }
            boolean ok = true;
            respuesta = new BRespuestaTimbrado();
            // The status texts are looked for only in a message that is not a PAC answer (one with
            // codigoResultado), so digits in a stamped document are never read as an error. Each
            // match overwrites the code set before it, so the last match wins and "503" takes
            // precedence over all others.
            String estado = sendSOAPMessage.contains("codigoResultado") ? "" : sendSOAPMessage;
            if (estado.contains("404")) {
                respuesta.setCodigoResultado("3404");
                respuesta.setCodigoDescripcion("Not Found");
                ok = false;
            }
            if (estado.contains("408")) {
                respuesta.setCodigoResultado("3408");
                respuesta.setCodigoDescripcion("Time out, servicio de internet lento");
                ok = false;
            }
            if (estado.contains("500")) {
                respuesta.setCodigoResultado("3500");
                respuesta.setCodigoDescripcion("Error servidor interno de timbrado");
                ok = false;
            }

            if (estado.contains("Content is not allowed in prolog")) {
                respuesta.setCodigoResultado("3002");
                respuesta.setCodigoDescripcion("Error en la respuesta");
                ok = false;
            }

            if (estado.contains("send failed")) {
                respuesta.setCodigoResultado("3000");
                respuesta.setCodigoDescripcion("Sin conexion");
                ok = false;
            }
            if (estado.contains("Unable to read")) {
                respuesta.setCodigoResultado("3001");
                respuesta.setCodigoDescripcion("Error al leer respuesta");
                ok = false;
            }
            if (estado.contains("503")) {
                respuesta.setCodigoResultado("3503");
                respuesta.setCodigoDescripcion("Servicio no disponible");
                ok = false;
            }

            if (ok) {
                // Stored before parseResponse, which reads this field rather than taking the reply
                // as a parameter.
                this.strSOAPResponse = sendSOAPMessage;

                // The identity transformer serializes the request DOM. This must happen before
                // parseResponse, whose failure path writes strSOAPRequest to a file and would
                // otherwise get null.
                TransformerFactory tFactory = TransformerFactory.newInstance();
                Transformer transformer = tFactory.newTransformer();

                DOMSource source = new DOMSource(peticion);
                StringWriter sw = new StringWriter();
                StreamResult result = new StreamResult(sw);
                transformer.transform(source, result);
                this.strSOAPRequest = sw.toString();
                if (parametros.getProperty("calidad").equals("true")) {
                    log.info("Response:" + this.strSOAPResponse);
                }

                // Replaces the empty result object; any exception from parsing propagates to the
                // caller.
                respuesta = parseResponse();
            }
        }
        return respuesta;
    }

    /**
     * Builds the same request as enviarPeticionTimbrado, without the calidad file dump, and sends
     * it to the recovery endpoint. PRODUCCION in any case selects URL_RECUPERACION; every other
     * ambiente value selects the test one.
     */
    public BRespuestaTimbrado enviarPeticionRecuperacion() throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
        Document peticion = documentBuilder.newDocument();

        Element timbrarCFDI = peticion.createElementNS(
                "http://stamp-test.example/service/",
                "tns:timbrarCFDI");

        Element suscriptorRFC = peticion.createElement("suscriptorRFC");
        suscriptorRFC.setTextContent(parametros.getProperty("timbrado.suscriptorRFC"));

        Element agenteTI = peticion.createElement("agenteTI");

        if (numEstacion != null) { //Si existe núm estación y CRE para diferenciar a diferentes agentes agregar
            StringBuilder datosEstacion = new StringBuilder("ES=")
                    .append(numEstacion)
                    .append("|CRE=");
            if (cre != null) {
                datosEstacion.append(cre);
            }
            agenteTI.setTextContent(datosEstacion.toString());
        } else {
            agenteTI.setTextContent(parametros.getProperty("timbrado.agenteTI", "AGENTE_TI_PLACEHOLDER"));
        }

        Element documentoXML = peticion.createElement("documentoXML");
        documentoXML.setTextContent(strXML);

        timbrarCFDI.appendChild(suscriptorRFC);
        timbrarCFDI.appendChild(agenteTI);
        timbrarCFDI.appendChild(documentoXML);

        peticion.appendChild(timbrarCFDI);

        //URL ambiente
        String swURL = (parametros.getProperty("timbrado.ambiente").equalsIgnoreCase("PRODUCCION"))
                ? URL_RECUPERACION
                : URL_TEST_RECUPERACION;

        SimpleGenericHTTPSoapClient soapClient = new SimpleGenericHTTPSoapClient(swURL);
        String sendSOAPMessage = soapClient.sendSOAPMessage(peticion);

        BRespuestaTimbrado respuesta;

        if (sendSOAPMessage == null) {
            respuesta = new BRespuestaTimbrado();
            respuesta.setCodigoResultado("0");
            respuesta.setCodigoDescripcion("Error al enviar peticion");
        } else {
            // Unlike the stamping path, only one trailing "null" is cut here, so a reply ending in
            // "nullnull" keeps one.
            if (sendSOAPMessage.endsWith("null")) {
                sendSOAPMessage = sendSOAPMessage.substring(0, sendSOAPMessage.length() - 4);
            }
            boolean ok = true;
            respuesta = new BRespuestaTimbrado();
            // Same status scan as in enviarPeticionTimbrado. Example: a reply without
            // codigoResultado that mentions both 404 and 500 ends with code 3500.
            String estado = sendSOAPMessage.contains("codigoResultado") ? "" : sendSOAPMessage;
            if (estado.contains("404")) {
                respuesta.setCodigoResultado("3404");
                respuesta.setCodigoDescripcion("Not Found");
                ok = false;
            }
            if (estado.contains("408")) {
                respuesta.setCodigoResultado("3408");
                respuesta.setCodigoDescripcion("Time out, servicio de internet lento");
                ok = false;
            }
            if (estado.contains("500")) {
                respuesta.setCodigoResultado("3500");
                respuesta.setCodigoDescripcion("Error servidor interno de timbrado");
                ok = false;
            }

            if (estado.contains("Content is not allowed in prolog")) {
                respuesta.setCodigoResultado("3002");
                respuesta.setCodigoDescripcion("Error en la respuesta");
                ok = false;
            }

            if (estado.contains("send failed")) {
                respuesta.setCodigoResultado("3000");
                respuesta.setCodigoDescripcion("Sin conexion");
                ok = false;
            }
            if (estado.contains("Unable to read")) {
                respuesta.setCodigoResultado("3001");
                respuesta.setCodigoDescripcion("Error al leer respuesta");
                ok = false;
            }
            if (estado.contains("503")) {
                respuesta.setCodigoResultado("3503");
                respuesta.setCodigoDescripcion("Servicio no disponible");
                ok = false;
            }

            if (ok) {
                this.strSOAPResponse = sendSOAPMessage;

                TransformerFactory tFactory = TransformerFactory.newInstance();
                Transformer transformer = tFactory.newTransformer();

                DOMSource source = new DOMSource(peticion);
                StringWriter sw = new StringWriter();
                StreamResult result = new StreamResult(sw);
                transformer.transform(source, result);
                this.strSOAPRequest = sw.toString();

                respuesta = parseResponse();
            }
        }
        return respuesta;
    }

    /**
     * Parses strSOAPResponse and copies the first codigoResultado, codigoDescripcion and
     * documentoTimbrado elements into a new result. Callers must set strSOAPResponse and
     * strSOAPRequest first.
     */
    private BRespuestaTimbrado parseResponse() throws Exception {
        BRespuestaTimbrado response = new BRespuestaTimbrado();
        try {

            // The factory is not namespace-aware, so getElementsByTagName matches element names
            // exactly as written in the reply, prefix included.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Una respuesta SOAP no lleva DOCTYPE; se rechaza para evitar entidades externas
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document resultado = builder.parse(new InputSource(new StringReader(strSOAPResponse)));

            // item(0) is null when an element is missing, so getTextContent then throws and the
            // catch below handles it.
            String codigoDescripcion = resultado.getElementsByTagName("codigoDescripcion").item(0).getTextContent();
            String documentoTimbrado = resultado.getElementsByTagName("documentoTimbrado").item(0).getTextContent();

            response.setCodigoResultado(resultado.getElementsByTagName("codigoResultado").item(0).getTextContent());
            response.setCodigoDescripcion(codigoDescripcion);
            response.setDocumentoTimbrado(documentoTimbrado);
            return response;
        } catch (Exception ex) {
            // On any failure both messages are written to files and the exception is rethrown, so
            // the caller gets the exception and not this response object.
            String err = ("Error leyendo resultado de timbrar.\n" + ex.getMessage());

            response.setCodigoResultado("0");
            response.setCodigoDescripcion(err);
            guardarMensajesSOAP();
            throw ex;
        }
    }

    /**
     * Writes the last request and reply to request.xml and response.xml in the working directory,
     * overwriting them, in the platform default charset. An I/O error is printed, and if it
     * happens on the first file the second is not written.
     */
    private void guardarMensajesSOAP() {
        FileOutputStream o = null;
        try {
            o = new FileOutputStream("request.xml");
            o.write(strSOAPRequest.getBytes());
            o.close();
            o = new FileOutputStream("response.xml");
            o.write(strSOAPResponse.getBytes());
            o.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Closes a stream left open when a write failed; after success it repeats a close,
            // which FileOutputStream allows.
            try {
                if (o != null) {
                    o.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Writes the given text to cfdi.xml in the working directory in the default charset. I/O
     * errors are printed, not thrown, so the send goes on.
     */
    private void guardarxml(String b64) {
        FileOutputStream o = null;
        try {
            o = new FileOutputStream("cfdi.xml");
            o.write(b64.getBytes());
            o.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (o != null) {
                    o.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public String getStrSOAPResponse() {
        return strSOAPResponse;
    }

    public String getStrSOAPRequest() {
        return strSOAPRequest;
    }

    /**
     * Read when the request is built, so it must be set before the send; a non-null value replaces
     * timbrado.agenteTI in agenteTI.
     */
    public void setNumEstacion(String numEstacion) {
        this.numEstacion = numEstacion;
    }

    /**
     * Used only when numEstacion is set.
     */
    public void setCre(String cre) {
        this.cre = cre;
    }

}
