/*
 * Checks the stamping of CFDI 4.0 documents from start to finish. Each test builds an invoice with
 * factura40 and empresa, runs it through a TelnoMexManager made by manager(...) with a Manejador,
 * and then compares the Manejador's eventos list with "exito" or "sinExito". It also checks the
 * returned BeanCFDI and its log. Some tests point the empresa at a port where nothing listens, or
 * at a local HttpServer that answers with a SOAP fault. One test drives DOMXML and Send by hand
 * against PacStandIn. Another clears CadenaOriginal40's static instance and reloads it from "xslt"
 * in finally, so later tests still find the stylesheets.
 */
package mx.com.telnomex.kernel;

import static mx.com.telnomex.kernel.Escenario.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import mx.com.cytavia.telnomex.CadenaOriginal40;
import mx.com.cytavia.telnomex.Send;
import mx.com.telnomex.kernel.bean.BEmpresa;
import mx.com.telnomex.kernel.bean.BRespuestaTimbrado;
import mx.com.telnomex.kernel.bean.BeanCFDI;

import org.junit.jupiter.api.Test;

import pac.PacStandIn;

/**
 * Stamping a CFDI 4.0 through TelnoMexManager, Send and the PAC stand-in.
 */
class TimbradoCfdi40Test {

    @Test
    void timbraFacturaYEntregaElTimbre() throws Exception {
        Manejador manejador = new Manejador();
        BeanCFDI cfdi = procesar(manager(manejador), factura40("FACTURA", "A", "1", empresa()));

        // The log is the failure message, so a failed run shows why the document did not end in
        // exito.
        assertEquals(Arrays.asList("exito"), manejador.eventos, cfdi.getLog());
        // Thirty-six characters are 32 hex digits plus four hyphens. Both letter cases are allowed
        // because PacStandIn upper-cases the UUIDs it makes.
        assertTrue(cfdi.getUUID().matches("[0-9a-fA-F-]{36}"));
        assertNotNull(cfdi.getFechaTimbrado());
        assertNotNull(cfdi.getSelloSAT());
        // The TFD 1.1 cadena begins with the version and then the UUID. For example, "||1.1|"
        // followed by the UUID and "|".
        assertTrue(cfdi.getCadenaOriginalTFD().startsWith("||1.1|" + cfdi.getUUID() + "|"), cfdi.getCadenaOriginalTFD());
        String xml = xml(cfdi.getComprobante());
        assertTrue(xml.contains("TimbreFiscalDigital"), xml);
        assertTrue(xml.contains("UUID=\"" + cfdi.getUUID() + "\""), xml);
        assertTrue(xml.contains("Sello=\"" + cfdi.getSelloCFD() + "\""), xml);
        assertTrue(xml.contains("Rfc=\"XOJI740919U48\""), xml);
    }

    @Test
    void documentoYaTimbradoSeRecupera() throws Exception {
        Manejador manejador = new Manejador();
        TelnoMexManager manager = manager(manejador);
        // Both calls use serie B and folio 7. The second must still end in exito and carry the
        // first UUID, so the earlier stamp is handed back instead of a new one being made.
        BeanCFDI primero = procesar(manager, factura40("FACTURA", "B", "7", empresa()));
        BeanCFDI segundo = procesar(manager, factura40("FACTURA", "B", "7", empresa()));

        assertEquals(Arrays.asList("exito", "exito"), manejador.eventos, segundo.getLog());
        assertEquals(primero.getUUID(), segundo.getUUID());
    }

    @Test
    void selloQueNoCorrespondeAlCertificadoTerminaSinExito() throws Exception {
        Manejador manejador = new Manejador();
        BEmpresa empresa = empresa();
        // Only the certificate is replaced, and the private key stays. The seal made with that key
        // then does not verify with /otro.cer's public key, and PacStandIn answers 302.
        empresa.getCertificado().setCertificado(getClass().getResourceAsStream("/otro.cer").readAllBytes());
        BeanCFDI cfdi = procesar(manager(manejador), factura40("FACTURA", "C", "1", empresa));

        assertEquals(Arrays.asList("sinExito"), manejador.eventos);
        assertEquals("302", cfdi.getRespuestaTimbrado().getCodigoResultado());
    }

    @Test
    void rfcReceptorInvalidoNoLlegaAlManejador() throws Exception {
        Manejador manejador = new Manejador();
        BeanCFDI cfdi = factura40("FACTURA", "D", "1", empresa());
        // This is a nine-character RFC. The manager must drop the document before any event
        // reaches the handler and say so in the log.
        cfdi.getBeanComprobante().getBeanComprobanteReceptor().setRfc("XOJI74091");
        procesar(manager(manejador), cfdi);

        assertTrue(manejador.eventos.isEmpty());
        assertTrue(cfdi.getLog().contains("no valido para procesar"), cfdi.getLog());
    }

    @Test
    void contrasenaDeLlaveErroneaTerminaSinExito() throws Exception {
        Manejador manejador = new Manejador();
        BEmpresa empresa = empresa();
        // With the wrong password the key cannot be used, so no seal is made. The log must mention
        // the sello digital.
        empresa.getCertificado().setPass("otra");
        BeanCFDI cfdi = procesar(manager(manejador), factura40("FACTURA", "E", "1", empresa));

        assertEquals(Arrays.asList("sinExito"), manejador.eventos);
        assertTrue(cfdi.getLog().contains("sello digital"), cfdi.getLog());
    }

    @Test
    void pacCaidoSeIntentaCincoVecesYTerminaSinExito() throws Exception {
        // A server is started and stopped to get a free port on which nothing listens. Sending
        // there fails to connect, which leaves result code "0" and "Error de conexion" in the log.
        PacStandIn caido = iniciarPac();
        int puerto = caido.getPort();
        caido.stop();
        Manejador manejador = new Manejador();
        BeanCFDI cfdi = procesar(manager(manejador), factura40("FACTURA", "F", "1", empresa(puerto)));

        assertEquals(Arrays.asList("sinExito"), manejador.eventos);
        assertEquals("0", cfdi.getRespuestaTimbrado().getCodigoResultado());
        assertTrue(cfdi.getLog().contains("Error de conexion"), cfdi.getLog());

        // A PAC that answers with a SOAP fault: its reason reaches the log, not a network error.
        HttpServer conFalla = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers HTTP 500 with a SOAP Fault body, so the request does reach a server
        // but is refused.
        conFalla.createContext("/", ex -> {
            byte[] falla = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>Suscriptor sin saldo</faultstring>"
                    + "</soapenv:Fault></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(500, falla.length);
            ex.getResponseBody().write(falla);
            ex.close();
        });
        conFalla.start();
        try {
            Manejador otro = new Manejador();
            // Folio 2 keeps this document apart from the one sent to the closed port above.
            BeanCFDI rechazado = procesar(manager(otro), factura40("FACTURA", "F", "2", empresa(conFalla.getAddress().getPort())));
            assertEquals(Arrays.asList("sinExito"), otro.eventos);
            assertTrue(rechazado.getLog().contains("Suscriptor sin saldo"), rechazado.getLog());
            // The fault's faultstring must be reported as the PAC's reason and not be taken for a
            // connection failure.
            assertFalse(rechazado.getLog().contains("Error de conexion"), rechazado.getLog());
        } finally {
            conFalla.stop(0);
        }
    }

    @Test
    void cadaEnvioDevuelveSuPropiaRespuestaConElRfcDelSuscriptor() throws Exception {
        // This loads the stylesheets that obtenerCadenaOriginal needs. The order creaDOM, then
        // cadena, then sello matters because the seal is made from the cadena.
        CadenaOriginal40.init("xslt");
        BeanCFDI cfdi = factura40("FACTURA", "S", "1", empresa());
        DOMXML dom = new DOMXML(cfdi);
        dom.setCarpetaXSLT("xslt");
        assertTrue(dom.creaDOM("4.0"), dom.getError());
        dom.obtenerCadenaOriginal("4.0");
        dom.obtenerSelloDigital("4.0");
        Send send = new Send();
        send.setParametros(cfdi.getEmpresa().getPropiedades());
        send.setPrintRR(true);

        // The first send must contain the emisor's RFC as suscriptorRFC. The test reads it from
        // the SOAP request that Send keeps.
        BRespuestaTimbrado timbrado = send.sendRequestBill(dom.strXML());
        assertTrue(send.getStrSOAPRequest().contains(">" + RFC_EMISOR + "</suscriptorRFC>"), send.getStrSOAPRequest());
        // The same XML again carries the same Sello, so PacStandIn answers 307 with no document.
        // The second answer must not be the first one reused.
        BRespuestaTimbrado repetido = send.sendRequestBill(dom.strXML());

        assertEquals("100", timbrado.getCodigoResultado());
        assertNotNull(timbrado.getDocumentoTimbrado());
        assertEquals("307", repetido.getCodigoResultado());
        assertNull(repetido.getDocumentoTimbrado());
    }

    @Test
    void xsltQueNoSeCargoSeReportaYSeCargaAlConfigurarDeNuevo() throws Exception {
        Manejador manejador = new Manejador();
        TelnoMexManager manager = manager(manejador);
        // As in a host that starts with a wrong folder: no stylesheet has been loaded yet.
        Field instancia = CadenaOriginal40.class.getDeclaredField("instance");
        instancia.setAccessible(true);
        instancia.set(null, null);
        try {
            manager.setCarpetaXSLT("sin-xslt");
            BeanCFDI sinXslt = procesar(manager, factura40("FACTURA", "X", "1", empresa()));
            // The log must name the folder that failed, and that run ends in sinExito.
            assertTrue(sinXslt.getLog().contains("sin-xslt"), sinXslt.getLog());

            // Setting the folder again must load the stylesheets, so the next document ends in
            // exito, giving the events "sinExito" then "exito".
            manager.setCarpetaXSLT("xslt");
            BeanCFDI conXslt = procesar(manager, factura40("FACTURA", "X", "2", empresa()));
            assertEquals(Arrays.asList("sinExito", "exito"), manejador.eventos, conXslt.getLog());
        } finally {
            // The field is static and shared by every test in the run, so it is reloaded even when
            // an assertion above fails.
            CadenaOriginal40.init("xslt");
        }
    }

    @Test
    void estacionGuardaSuLicenciaBajoElRfcDeLaEmpresa() throws Exception {
        Manejador manejador = new Manejador();
        BeanCFDI cfdi = factura40("FACTURA", "G", "1", empresa());
        // A station number and a CRE must make the run store one licence in the handler's
        // licencias, under RFC_EMISOR.
        cfdi.getBeanComprobante().setNumEstacion("12");
        cfdi.getBeanComprobante().setCre("PL/1234/EXP/ES/2015");
        procesar(manager(manejador), cfdi);

        assertEquals(Arrays.asList("exito"), manejador.eventos, cfdi.getLog());
        assertEquals(1, manejador.licencias.size());
        assertNotNull(manejador.licencias.getProperty(RFC_EMISOR));
    }

    @Test
    void registroSeNiegaAlLlegarAlMaximoDeProcesos() throws Exception {
        Manejador manejador = new Manejador();
        TelnoMexManager manager = manager(manejador);
        // With the limit at one, a single running document fills every slot.
        manager.setMAX_PROCESOS_CONCURRENTES(1);
        BeanCFDI primero = factura40("FACTURA", "H", "1", empresa());
        // While this thread holds primero's monitor, the first worker cannot deregister, so the
        // second registration must be refused. wait gives up the monitor so the worker can finish;
        // the 60-second bound stops a lost notify from hanging the test.
        synchronized (primero) {
            assertTrue(manager.registraNuevoProceso(primero));
            assertFalse(manager.registraNuevoProceso(factura40("FACTURA", "H", "2", empresa())));
            primero.wait(60000);
        }
        assertEquals(0, manager.getProcesosCorriendo());

        // A worker that cannot be built (no tipo de documento) gives its slot back.
        assertFalse(manager.registraNuevoProceso(factura40(null, "H", "3", empresa())));
        assertEquals(0, manager.getProcesosCorriendo());
    }
}
