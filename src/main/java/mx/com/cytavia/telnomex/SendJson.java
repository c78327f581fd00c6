package mx.com.cytavia.telnomex;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.FileOutputStream;
import java.io.IOException;

import mx.com.telnomex.kernel.bean.BRespuestaTimbrado;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SendJson {

   public SendJson(){}
BRespuestaTimbrado respuesta =new BRespuestaTimbrado();
private static final Logger log = LogManager.getLogger();
   public BRespuestaTimbrado sendRequestBill(String documento, String version){


		  // replaceAll treats the separator as a regular expression. On Unix it removes "\n", so
		  // "a\nb" becomes "ab", and on Windows it removes "\r\n".
		  String s="{\"data\": \""+documento.replaceAll(System.getProperty("line.separator"), "")+"\"}"; 
                  // Overwrites cfdi.txt with the exact JSON sent.
                  guardarxml(s);
                  Client client = Client.create();
		 
                  WebResource webResource = client
		   .resource("http://203.0.113.10:444/wsRestFull/public/api/cfdi/issue");
		 
		  ClientResponse response = webResource.type("application/json")
		   .post(ClientResponse.class, s);
		 
		  // Any status other than 200 escapes as a RuntimeException, instead of being reported
		  // through a result code as in Send.
		  if (response.getStatus() != 200) {
		   throw new RuntimeException("Failed : HTTP error code : "
		     + response.getStatus());
		  }
		 
		  String output = response.getEntity(String.class);
                  System.out.println("Output from Server .... \n");
		  System.out.println(output);
        return respuesta;
    }
    public BRespuestaTimbrado sendRequestBillRecovery(String strXML){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Writes the text with the platform default charset. The close in finally repeats the one in
     * the try and has no further effect.
     */
    private void guardarxml(String b64) {
         FileOutputStream o=null;
         
        try {
            o = new FileOutputStream("cfdi.txt");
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
}
