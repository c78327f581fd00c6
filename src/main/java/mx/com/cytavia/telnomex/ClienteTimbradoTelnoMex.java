/*
 * Builds a SOAP request for the timbrarCFDI operation. createSOAPRequestBill makes an empty
 * message, replaces the envelope's prefix with "soapenv", and appends a body element that addbody
 * assembles from the stored RFC and the agent and document passed in. setRfc has to be called
 * beforehand, or rfc is still null when addbody reads it. The finished message is printed to
 * standard output and then returned.
 */
package mx.com.cytavia.telnomex;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

public class  ClienteTimbradoTelnoMex {
   private String rfc;

   public void setRfc(String rfc) {
       this.rfc = rfc;
   }
   public  SOAPMessage createSOAPRequestBill(String agente,String documento) throws Exception {
 /*********** CREA ELEMENTO ENVELOPE **********/
        MessageFactory messageFactory = MessageFactory.newInstance();
        SOAPMessage soapMessage = messageFactory.createMessage();


          /* FORMA ACCESO AL MENSAJE Y REMUEVE ENVELOPE Y CUALQUIER NAMESPACE*/
        soapMessage.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8");

        SOAPPart soapPart = soapMessage.getSOAPPart();
        SOAPEnvelope se = soapPart.getEnvelope();
        // Drops the declaration for the envelope's current prefix so that the soapenv declaration
        // added next takes its place.
        se.removeNamespaceDeclaration(se.getPrefix());
                /* FORMA ENVELOPE */
        se.addNamespaceDeclaration("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
        se.setPrefix("soapenv");
        // Header and body keep the factory's prefix unless each is renamed as well.
        soapPart.getEnvelope().getHeader().setPrefix("soapenv");
        soapPart.getEnvelope().getBody().setPrefix("soapenv");

         /******** CREA ELEMENTO ESPECTRO SOAP ********/
         SOAPBody sb = soapPart.getEnvelope().getBody();
         // addbody returns null if creating any element threw a SOAPException.
         sb.addChildElement(addbody(rfc,agente,documento));

        // saveChanges brings the MIME headers up to date before the message is written out or
        // sent.
        soapMessage.saveChanges();

        System.out.print("Request SOAP Message = ");
        soapMessage.writeTo(System.out);
        System.out.println();

        return soapMessage;
    }
    private static  SOAPElement addbody(String rfc,String agenteTI,String documentoXML){
        try {
            SOAPFactory soapFact = SOAPFactory.newInstance();
            // Only the operation element is namespaced, as urn:respuestaTimbrado with prefix
            // "urn". The three children are created without a namespace.
            SOAPElement operacion = soapFact.createElement("timbrarCFDI", "urn", "urn:respuestaTimbrado");


            SOAPElement suscripRFC = soapFact.createElement("suscriptorRFC");
            suscripRFC.setValue(rfc);
            SOAPElement agenTI = soapFact.createElement("agenteTI");
            agenTI.setValue(agenteTI);
            SOAPElement docXML = soapFact.createElement("documentoXML");
            docXML.setValue(documentoXML);

            // Children are appended in this order: suscriptorRFC, agenteTI, documentoXML.
            operacion.addChildElement(suscripRFC);
            operacion.addChildElement(agenTI);
            operacion.addChildElement(docXML);
            
            return operacion;
            } catch (SOAPException ex) {
                 System.out.println(ex.getMessage());
            }
            return null;
        }
}
