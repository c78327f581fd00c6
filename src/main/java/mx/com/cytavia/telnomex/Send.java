/*
 * Sends a CFDI document to a stamping web service over SOAP and turns the reply into a
 * BRespuestaTimbrado. sendRequestBill picks an endpoint from timbrado.ambiente, with timbrado.url
 * overriding it, builds the agent string and calls the service. sendRequestBillRecovery does the
 * same against the recovery endpoint. Both get the message from createSOAPRequestBill and
 * addBodyBill and read the code, the message and, on code "100", the base64 document by child
 * position. setParametros must be called before any request. numEstacion, cre, rfc and the license
 * handler feed the agent identifier, which getBaseBoardSerialNumber reads from or creates in the
 * license store. With plog on, the raw request and reply text are kept for the two getters.
 */
package mx.com.cytavia.telnomex;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import mx.com.telnomex.kernel.InterfaceLicencia;
import mx.com.telnomex.kernel.bean.BRespuestaTimbrado;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Send {
    private static final String QA_WSDL = "http://www.timbrado-legado.example/service/timbraCFDI.php?wsdl";
    /**
     * Reassigned at the start of each sendRequestBill call; the recovery method fills a local
     * object instead.
     */
    BRespuestaTimbrado respuesta =new BRespuestaTimbrado();
    private  String user="";
    private String pasw="";
    
    /**
     * Set to true by the "calidad" property, and turned off again only through setPrintRR.
     */
    private boolean plog=false;

    public void setPrintRR(boolean valor){
        plog=valor;
    }
    private Properties parametros;
    private static final String URL_PRODUCCION40 ="https://www.pac-produccion.example/serviceCFDI4/timbraCFDI40.php?wsdl";
    private static final String URL_PRUEBAS40 ="https://pac-pruebas.example/serviceCFDI4/timbraCFDI40.php?wsdl";
    private static final String URL_PRUEBAS40HYP ="https://pac-pruebas.example/serviceCFDI4/timbraCFDIHidroYPetro.php?wsdl";
    
    private static final String URL_RECUPERACION_40 ="https://www.pac-produccion.example/serviceCFDI4/regresaCFDIU.php?wsdl";
    private static final String URL_TEST_RECUPERACION_40 ="https://pac-pruebas.example/serviceCFDI4/regresaCFDIU.php?wsdl";
    private String numEstacion;
    private String cre;
    private String response,request;
    /**
     * Endpoint selection in sendRequestBill runs only for "4.0". Any other value keeps QA_WSDL
     * unless timbrado.url is set.
     */
    private  String version="4.0";
    private String rfc;
    
    
    private static Logger log = LogManager.getLogger();
    /**
     * Must be set through setinterfaceLicencia or setmanejadorLicencia before
     * getBaseBoardSerialNumber runs.
     */
    private InterfaceLicencia insertlicinecia;
    public void setParametros(Properties par){
        parametros=par;
    }
    
    public BRespuestaTimbrado sendRequestBill(String documento){
        respuesta = new BRespuestaTimbrado();
        // The "calidad" property must exist, since equals is called on its value. "true" turns on
        // capture of request and reply text.
        if(parametros.getProperty("calidad").equals("true")){
           plog=true;
        }
        SOAPMessage soapResponse = null;
        try {
            // 20 s to connect and 10 minutes to read. They are applied through the URL handler
            // below, so that the SOAP call's HTTP connection uses them.
            int connectTimeoutMs = 20000;
            int readTimeoutMs = 600000;
            SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
            SOAPConnection soapConnection = soapConnectionFactory.createConnection();
            String swURL=QA_WSDL;
            // PRUEBAS and ESTRESS select URL_PRUEBAS40HYP, and PRODUCCION selects
            // URL_PRODUCCION40. Any other value leaves QA_WSDL. A missing timbrado.ambiente throws
            // inside the try and ends in the catch with code "0".
            if(version.equals("4.0")){    
                if (parametros.getProperty("timbrado.ambiente").equalsIgnoreCase("PRUEBAS")){
                    swURL=URL_PRUEBAS40HYP;
                }
                if (parametros.getProperty("timbrado.ambiente").equalsIgnoreCase("PRODUCCION")){
                    swURL = URL_PRODUCCION40;
                }  
                if (parametros.getProperty("timbrado.ambiente").equalsIgnoreCase("ESTRESS")){
                    swURL = URL_PRUEBAS40HYP;
                } 
            }
            if(parametros.getProperty("calidad").equals("true") && version.equals("4.0") && parametros.getProperty("timbrado.ambiente").equalsIgnoreCase("PRUEBAS")){
                swURL=URL_PRUEBAS40HYP;
            }
            // An explicit timbrado.url replaces whatever the environment chose.
            swURL=parametros.getProperty("timbrado.url",swURL);
            // openConnection builds a fresh URL from the same text, which uses the default
            // handler, then sets both timeouts on its HttpURLConnection. The printed value is the
            // connect timeout before it is overridden.
            URL urlServicio=new URL(null,swURL, new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException
                {
                   URL clone_url  = new URL(url.toString());
                   HttpURLConnection clone_urlconnection = (HttpURLConnection)clone_url.openConnection();
                   System.out.println("Timeout:" + clone_urlconnection.getConnectTimeout());
                   clone_urlconnection.setConnectTimeout(connectTimeoutMs);
                   clone_urlconnection.setReadTimeout(readTimeoutMs);
                   return clone_urlconnection;
                }
            });
       // The context has no key managers, so no client certificate is sent. Setting it as default
       // affects every later TLS connection in the JVM, not just this call.
       SSLContext ctx = SSLContext.getInstance("TLS");
        // null usa los administradores de confianza por defecto del JRE
        ctx.init(new KeyManager[0], null, new SecureRandom());
        SSLContext.setDefault(ctx);
            
         String agente="";
         // With a station number, the agent is "ES=<station>|CRE=<cre or empty>|IDE3000=<license
         // token>". For example, station "7", cre null and token "T" give "ES=7|CRE=|IDE3000=T".
         // Without one, timbrado.agenteTI is used, defaulting to "AGENTE_TI_ID".
         if(numEstacion!=null){
             String cpuSerialNumber=getBaseBoardSerialNumber();
         StringBuilder datosEstacion=new StringBuilder("ES=");
         datosEstacion.append(numEstacion).append("|CRE=");
         if(cre!=null){
             datosEstacion.append(cre);
         }
         datosEstacion.append("|IDE3000=");
         datosEstacion.append(cpuSerialNumber);
         agente=datosEstacion.toString();
         }else{
              agente=parametros.getProperty("timbrado.agenteTI","AGENTE_TI_ID");
         }
          
           soapResponse = soapConnection.call(createSOAPRequestBill(agente, documento), urlServicio);
          if(plog){
           ByteArrayOutputStream out = new ByteArrayOutputStream();
           soapResponse.writeTo(out);
          response=new String(out.toByteArray());
          }
           /* Obteniendo la respuesta con el documento  en base64 */
           if(soapResponse.getSOAPBody().hasFault()){
               throw new SOAPException(soapResponse.getSOAPBody().getFault().getFaultString());
           }
           
           // Reads by position: first body child, then its first child, whose children at indexes
           // 0, 1 and 2 are the document, code and message. DOM item() counts whitespace text
           // nodes too, so formatted replies would shift these indexes.
           String code=soapResponse.getSOAPBody().getChildNodes().item(0).getChildNodes().item(0).getChildNodes().item(1).getTextContent();
           String message=soapResponse.getSOAPBody().getChildNodes().item(0).getChildNodes().item(0).getChildNodes().item(2).getTextContent();
          
           
           
            respuesta.setCodigoResultado(code);
            respuesta.setCodigoDescripcion(message);
           // "100" is treated as success. Any other code writes the document that was sent to
           // cfdi.xml, replacing the previous copy.
           if(code.equals("100"))
            {
             String xmlBase64 = soapResponse.getSOAPBody().getChildNodes().item(0).getChildNodes().item(0).getChildNodes().item(0).getTextContent();
             respuesta.setDocumentoTimbrado(xmlBase64);
            }else{
                guardarxml(documento);
            }
         

           soapConnection.close();
           
            return respuesta;
        } catch (Exception e) {
            log.error("Error occurred while sending SOAP Request to Server: ", e);
            // Sin respuesta es un problema de red; con ella, la respuesta no se pudo leer
            respuesta.setCodigoDescripcion((soapResponse == null ? "Error de conexion, revise la red: " : "Error en la respuesta del PAC: ") + e.getMessage());
            // "0" marks a local failure here, while the recovery path uses "ER001".
            respuesta.setCodigoResultado("0");
            return respuesta;
        }
    }
        /**
         * Unlike sendRequestBill, this passes the URL as a string with no timeout handler and does
         * not set the TLS context. Its agent comes from timbrado.agenteTI, and it saves nothing on
         * a non-"100" code.
         */
        public BRespuestaTimbrado sendRequestBillRecovery(String documento){
        BRespuestaTimbrado respuesta_=new BRespuestaTimbrado();
        if(parametros.getProperty("calidad").equals("true")){
           plog=true;
        }
        try {
            SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
            SOAPConnection soapConnection = soapConnectionFactory.createConnection();
            // PRODUCCION picks the production recovery endpoint and any other value the test one;
            // timbrado.urlRecuperacion overrides both.
            String url=parametros.getProperty("timbrado.ambiente").equalsIgnoreCase("PRODUCCION")?URL_RECUPERACION_40:URL_TEST_RECUPERACION_40;
            url=parametros.getProperty("timbrado.urlRecuperacion",url);
          
            
            String agente=parametros.getProperty("timbrado.agenteTI","AGENTE_TI_ID");
            // addBodyBill still replaces this agent when both numEstacion and cre are set.
            SOAPMessage soapResponse = soapConnection.call(createSOAPRequestBill(agente,documento), url);
            if(plog){
           ByteArrayOutputStream out = new ByteArrayOutputStream();
           soapResponse.writeTo(out);
          response=new String(out.toByteArray());
          }
           // Fault and positional parsing follow the same rules as in sendRequestBill.
           if(soapResponse.getSOAPBody().hasFault()){
               throw new SOAPException(soapResponse.getSOAPBody().getFault().getFaultString());
           }
           String code=soapResponse.getSOAPBody().getChildNodes().item(0).getChildNodes().item(0).getChildNodes().item(1).getTextContent();
           String message=soapResponse.getSOAPBody().getChildNodes().item(0).getChildNodes().item(0).getChildNodes().item(2).getTextContent();
          
           respuesta_.setCodigoResultado(code);
           respuesta_.setCodigoDescripcion(message);
           if(code.equals("100"))
            {
             String xmlBase64 = soapResponse.getSOAPBody().getChildNodes().item(0).getChildNodes().item(0).getChildNodes().item(0).getTextContent();
           respuesta_.setDocumentoTimbrado(xmlBase64);
            }
           soapConnection.close();
           
            return respuesta_;
        } catch (Exception e) {
            log.error("Error occurred while sending SOAP Request to Server", e);
            respuesta_.setCodigoResultado("ER001");
            respuesta_.setCodigoDescripcion("Error al realizar la recuperacion: " + e.getMessage());
            return respuesta_;
        }
    }
    /**
     * Shapes the envelope with the soapenv prefix, adds the operation body, and stores the request
     * text when plog is on.
     */
    private SOAPMessage createSOAPRequestBill(String agente,String documento) throws Exception {
        if(parametros.getProperty("calidad").equals("true")){
           plog=true;
        }
        MessageFactory messageFactory = MessageFactory.newInstance();
       SOAPMessage soapMessage = messageFactory.createMessage();
       soapMessage.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8");

        SOAPPart soapPart = soapMessage.getSOAPPart();
        SOAPEnvelope se = soapPart.getEnvelope();
        se.removeNamespaceDeclaration(se.getPrefix());
                /* FORMA ENVELOPE */
        se.addNamespaceDeclaration("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
        se.setPrefix("soapenv");
        soapPart.getEnvelope().getHeader().setPrefix("soapenv");
        soapPart.getEnvelope().getBody().setPrefix("soapenv");

         /******** CREA ELEMENTO ESPECTRO SOAP ********/
         SOAPBody sb = soapPart.getEnvelope().getBody();
         sb.addChildElement(addBodyBill(agente,documento,numEstacion,cre));
   
         
       
       soapMessage.saveChanges();
      
   
         // Prints the message's MIME headers to standard output on every request.
         displayMimeHeaders("imprimir header", soapMessage);
        if(plog){
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            soapMessage.writeTo(out);
           request=new String(out.toByteArray());
        }

        return soapMessage;
    }
     /**
      * suscriptorRFC comes from timbrado.suscriptorRFC, falling back to the rfc field.
      */
     private  SOAPElement addBodyBill(String agenteTI,String documentoXML,String num,String cre){
        try {
            SOAPFactory soapFact = SOAPFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL);
            SOAPElement operacion = soapFact.createElement("timbrarCFDI", "urn", "urn:respuestaTimbrado");


            SOAPElement suscripRFC = soapFact.createElement("suscriptorRFC");
            suscripRFC.setValue(parametros.getProperty("timbrado.suscriptorRFC", rfc));
            SOAPElement agenTI =null;
            // Both station number and cre are required here, while sendRequestBill checks only the
            // station number. When both are set, the agent is rebuilt and getBaseBoardSerialNumber
            // runs a second time.
            if(num!=null && cre!= null ){
                agenTI= soapFact.createElement("agenteTI");
                String serialnumber= getBaseBoardSerialNumber();
             agenTI.setValue("ES="+num+"|CRE="+cre+"|IDE3000="+serialnumber);
            }else{
                agenTI= soapFact.createElement("agenteTI");
                 agenTI.setValue(agenteTI);
            }
            SOAPElement docXML = soapFact.createElement("documentoXML");
            docXML.setValue(documentoXML);

            operacion.addChildElement(suscripRFC);
            operacion.addChildElement(agenTI);
            operacion.addChildElement(docXML);
             
            return operacion;
            } catch (SOAPException ex) {
              // On failure the error is logged and null is returned to the caller.
              log.error(ex.getMessage());
            }
            return null;
        }

    public void setNumEstacion(String numEstacion) {
        this.numEstacion = numEstacion;
    }

    public void setCre(String cre) {
        this.cre = cre;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }

    void setinterfaceLicencia(InterfaceLicencia interfaceLicencia) {
     insertlicinecia=interfaceLicencia;
    }

    public String getStrSOAPResponse(){
        return response;
    }
     public String getStrSOAPRequest(){
        return request;
    }

    public void setmanejadorLicencia(InterfaceLicencia manejadorlicencia) {
       insertlicinecia=manejadorlicencia;
    }
    /**
     * Receives the plain document despite the parameter name. It writes it to cfdi.xml in the
     * working directory using the platform default charset. The second close in finally has no
     * effect on an already closed stream.
     */
    private void guardarxml(String b64) {
         FileOutputStream o=null;
         
        try {
            o = new FileOutputStream("cfdi.xml");
            o.write(b64.getBytes());
            o.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }finally{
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
     * getAllHeaders yields one entry per header value, so a name with values "a" and "b" is
     * visited twice. Each visit prints "a,b".
     */
    public static void displayMimeHeaders(String type, SOAPMessage msg) {
        System.out.println();
        System.out.println("**********" + type + "***********");

        MimeHeaders headers = msg.getMimeHeaders();
        Iterator<MimeHeader> it = headers.getAllHeaders();

        while (it.hasNext()) {
            MimeHeader header = it.next();

            String[] values = headers.getHeader(header.getName());
            if (values.length == 1) {
                System.out.println(header.getName() + "  ---> " + header.getValue());
            } else {
                StringBuilder concat = new StringBuilder();
                int count = 0;

                while (count < values.length) {
                    if (count != 0) {
                        concat.append(',');
                    }

                    concat.append(values[count++]);
                }

                System.out.println(header.getName() + "  ---> " + concat.toString());
            }
        }
    }

    /**
     * Returns the license token stored for rfc if there is one. Otherwise it reads the first line
     * of the wmic output that is neither blank nor the "SerialNumber" heading, wraps it in a new
     * token and stores it. Later calls return the stored token.
     */
    public String getBaseBoardSerialNumber() {
         String serialNumber =insertlicinecia.leerlicencia(rfc);
        if(serialNumber==null){
        String command = "wmic baseboard get serialnumber";

        try {
            Process SerialNumberProcess = Runtime.getRuntime().exec(command);
            InputStreamReader ISR;

            try (BufferedReader br = new BufferedReader((ISR = new InputStreamReader(SerialNumberProcess.getInputStream())))) {
            while(true) {
                if ((serialNumber = br.readLine()) == null) {
                    break;
                }

                if (serialNumber != null && !serialNumber.trim().equals("SerialNumber") && !serialNumber.trim().isEmpty()) {
                    break;
                }
            }
            // Waits for the command to exit after its output has been read.
            SerialNumberProcess.waitFor();
            }
            
        } catch (IOException | InterruptedException ex) {
            ex.printStackTrace();
            // A failed command, or one whose output has no data line, leaves the serial null,
            // giving "<uuid>#null".
            serialNumber=null;
        }
         
          // A serial of "XYZ" becomes "<random UUID>#XYZ", which is then base64-encoded and saved
          // as the company's license.
          String uuid = UUID.randomUUID().toString();
          uuid=uuid+"#"+serialNumber;
          serialNumber=Base64.encodeBase64String(uuid.getBytes());
          insertlicinecia.InsertLicencia(rfc,serialNumber);
          
        }
         // Logs the token that is returned, whether it was stored or newly created.
         log.info(serialNumber);
        return serialNumber;
    }
}
