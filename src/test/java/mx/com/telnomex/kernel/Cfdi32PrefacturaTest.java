/*
 * Exercises CFDI 3.2 through TelnoMexManager in three tests. The first is a full stamping with a
 * fuel-consumption complement. The second is a prefactura that is built but neither sealed nor
 * stamped. The third runs two prefacturas that fail, one on an unreadable certificate and one on a
 * short receptor RFC. The factura32 helper starts from Escenario's factura40 and rewrites it into
 * a 3.2 invoice with addresses, régimen and one IVA traslado. Each test reads the handler's
 * eventos list and the bean's log, and most also search the serialized XML text.
 */
package mx.com.telnomex.kernel;

import static mx.com.telnomex.kernel.Escenario.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import mx.com.telnomex.kernel.bean.BEmpresa;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisor;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorDomicilioFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorExpedidoEn;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestos;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosTraslado;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptorDomicilio;

import org.jdom.Element;
import org.jdom.Namespace;
import org.junit.jupiter.api.Test;

/**
 * A CFDI 3.2 through DOMXML's own builder and the PAC stand-in, and the prefactura, which is only
 * built.
 */
class Cfdi32PrefacturaTest {

    @Test
    void timbraCfdi32ConTimbre10() throws Exception {
        Manejador manejador = new Manejador();
        BeanCFDI cfdi = factura32("A", "32", empresa());
        Namespace cc = Namespace.getNamespace("consumodecombustibles11", "http://www.sat.gob.mx/ConsumoDeCombustibles11");
        // The complement is a bare ConsumoDeCombustibles element with one attribute. Its
        // NumeroDeCuenta value, CC-32, later shows up at the end of the original chain.
        cfdi.getBeanComprobante().setComprobanteComplemento(new ComplementosCfdi40Test.ComplementoConsumoCombustibles(
                new Element("ConsumoDeCombustibles", cc).setAttribute("NumeroDeCuenta", "CC-32")));
        procesar(manager(manejador), cfdi);

        assertEquals(Arrays.asList("exito"), manejador.eventos, cfdi.getLog());
        // The pattern means 36 characters of hex digits and dashes, the length of a UUID in its
        // 8-4-4-4-12 form.
        assertTrue(cfdi.getUUID().matches("[0-9a-fA-F-]{36}"));
        // A 3.2 comprobante gets timbre version 1.0, which is checked here and again inside the
        // TFD chain below.
        assertEquals("1.0", cfdi.getVersionTFD());
        // The chain ends with IVA, rate 16.00 and amount 48.00 from the traslado, then CC-32 from
        // the complement, closed by "||". The rate "16" set in factura32 appears here with two
        // decimals.
        assertTrue(cfdi.getCadenaOriginalDelCFDI().endsWith("|IVA|16.00|48.00|CC-32||"), cfdi.getCadenaOriginalDelCFDI());
        // The UUID must sit between pipes, as a whole field of the TFD chain rather than part of
        // one.
        assertTrue(cfdi.getCadenaOriginalTFD().contains("|" + cfdi.getUUID() + "|"), cfdi.getCadenaOriginalTFD());
        assertTrue(cfdi.getCadenaOriginalTFD().contains("|1.0|"), cfdi.getCadenaOriginalTFD());
        String xml = xml(cfdi.getComprobante());
        assertTrue(xml.contains("version=\"3.2\""), xml);
        // The comprobante's sello and the timbre's selloCFD must both equal the seal the bean
        // reports.
        assertTrue(xml.contains("sello=\"" + cfdi.getSelloCFD() + "\""), xml);
        assertTrue(xml.contains("selloCFD=\"" + cfdi.getSelloCFD() + "\""), xml);
        assertTrue(xml.contains("selloSAT=\"" + cfdi.getSelloSAT() + "\""), xml);
        assertTrue(xml.contains("<cfdi:ExpedidoEn "), xml);
        assertTrue(xml.contains("<cfdi:Domicilio "), xml);
        // One Complemento, after Impuestos as the schema orders them, with the complement and the timbre.
        assertEquals(1, xml.split("<cfdi:Complemento>", -1).length - 1, xml);
        assertTrue(xml.indexOf("<cfdi:Impuestos") < xml.indexOf("<cfdi:Complemento>"), xml);
        // Inside Complemento, the fuel complement must come before the timbre.
        assertTrue(xml.indexOf("<cfdi:Complemento>") < xml.indexOf("<consumodecombustibles11:") && xml.indexOf("<consumodecombustibles11:") < xml.indexOf("<tfd:TimbreFiscalDigital"), xml);
    }

    @Test
    void prefacturaSeConstruyeSinSelloNiTimbre() throws Exception {
        Manejador manejador = new Manejador();
        BeanCFDI cfdi = factura32("P", "1", empresa());
        // With prefactura set, the only event is "prefactura", and neither a seal nor a PAC
        // response is set.
        cfdi.getBeanComprobante().setPrefactura(1);
        procesar(manager(manejador), cfdi);

        assertEquals(Arrays.asList("prefactura"), manejador.eventos, cfdi.getLog());
        // The certificate number is still filled in, as 20 digits, even though nothing is sealed.
        assertTrue(cfdi.getBeanComprobante().getNoCertificado().matches("[0-9]{20}"));
        assertNull(cfdi.getSelloCFD());
        assertNull(cfdi.getRespuestaTimbrado());
        String xml = xml(cfdi.getComprobante());
        assertTrue(xml.contains("serie=\"P\"") && xml.contains("folio=\"1\""), xml);
        // Both attribute spellings are checked, lowercase sello as 3.2 uses and capitalized Sello,
        // along with any timbre element.
        assertFalse(xml.contains("sello=") || xml.contains("Sello=") || xml.contains(":TimbreFiscalDigital "), xml);
    }

    @Test
    void prefacturaQueNoSeConstruyeOConRfcInvalidoNoTieneExito() throws Exception {
        Manejador manejador = new Manejador();
        TelnoMexManager manager = manager(manejador);
        BEmpresa empresa = empresa();
        // The key file given where the certificate goes: the builder cannot read it as X.509.
        empresa.getCertificado().setCertificado(Files.readAllBytes(new File("examples/csd/csd.key").toPath()));
        BeanCFDI sinCertificado = factura32("P", "2", empresa);
        sinCertificado.getBeanComprobante().setPrefactura(1);
        procesar(manager, sinCertificado);

        assertEquals(Arrays.asList("sinExito"), manejador.eventos);
        // The certificate failure surfaces in the log as an error creating the DOM object.
        assertTrue(sinCertificado.getLog().contains("error al crear el objeto DOM"), sinCertificado.getLog());

        // A fresh empresa, so this run has the normal certificate and can fail only on the
        // receptor RFC.
        BeanCFDI rfcInvalido = factura32("P", "3", empresa());
        rfcInvalido.getBeanComprobante().setPrefactura(1);
        // Nine characters, shorter than any RFC, so the run stops with "no valido para procesar".
        rfcInvalido.getBeanComprobante().getBeanComprobanteReceptor().setRfc("XOJI74091");
        procesar(manager, rfcInvalido);

        assertEquals(Arrays.asList("sinExito"), manejador.eventos);
        assertTrue(rfcInvalido.getLog().contains("no valido para procesar"), rfcInvalido.getLog());
    }

    /**
     * A CFDI 3.2 invoice: emisor with domicilio fiscal, expedido en and régimen, receptor with
     * domicilio, two concepts and an IVA traslado at 16.
     */
    private static BeanCFDI factura32(String serie, String folio, BEmpresa empresa) {
        // Starts from the 4.0 invoice, so the receptor, its domicilio, the concepts and the
        // emisor's régimen list already exist; the lines below switch it to 3.2.
        BeanCFDI cfdi = factura40("FACTURA", serie, folio, empresa);
        BeanComprobante c = cfdi.getBeanComprobante();
        c.setVersion("3.2");
        c.setFormaDePago("PAGO EN UNA SOLA EXHIBICION");
        c.setMetodoDePago("EFECTIVO");
        c.setTipoDeComprobante("ingreso");
        c.setLugarExpedicion("MONTERREY, NUEVO LEON");
        // 348.00 equals 300.00 plus the 48.00 IVA set below.
        c.setTotal(new BigDecimal("348.00"));

        BeanComprobanteEmisor emisor = c.getBeanComprobanteEmisor();
        BeanComprobanteEmisorDomicilioFiscal domicilioFiscal = new BeanComprobanteEmisorDomicilioFiscal();
        domicilioFiscal.setCalle("AV. CONSTITUCION");
        domicilioFiscal.setMunicipio("MONTERREY");
        domicilioFiscal.setEstado("NUEVO LEON");
        domicilioFiscal.setPais("MEXICO");
        domicilioFiscal.setCodigoPostal("64000");
        emisor.setDomicilioFiscal(domicilioFiscal);
        BeanComprobanteEmisorExpedidoEn expedidoEn = new BeanComprobanteEmisorExpedidoEn();
        expedidoEn.setCalle("AV. JUAREZ");
        expedidoEn.setPais("MEXICO");
        emisor.setExpedidoEn(expedidoEn);
        // Edits the first entry of the régimen list that factura40 filled; an empty list would
        // throw here.
        emisor.getRegimenFiscal().get(0).setRegimen("REGIMEN GENERAL DE LEY PERSONAS MORALES");

        // The receptor's domicilio is fetched from the bean and edited in place, so it must
        // already exist.
        BeanComprobanteReceptorDomicilio domicilio = c.getBeanComprobanteReceptor().getDomicilio();
        domicilio.setCalle("HIDALGO");
        domicilio.setPais("MEXICO");

        BeanComprobanteImpuestos impuestos = new BeanComprobanteImpuestos();
        // 48.00 is 16 percent of 300.00, and the same 48.00 appears as the amount in the original
        // chain.
        BeanComprobanteImpuestosTraslado iva = traslado(300.00, "16", 48.00);
        iva.setImpuesto("IVA");
        // Wrapped in a new ArrayList because Collections.singletonList is fixed-size, and a later
        // add on the traslados list would throw.
        impuestos.setTraslados(new ArrayList<>(Collections.singletonList(iva)));
        // The total is set separately and must match the traslado's 48.00; nothing here computes
        // it from the list.
        impuestos.setTotalImpuestosTrasladados(48.00);
        c.setImpuestos(impuestos);
        return cfdi;
    }
}
