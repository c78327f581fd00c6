/*
 * Builds CFDI 4.0 invoices that each carry a complement, runs them through Escenario.procesar to
 * the manager and the PacStandIn server, and checks the stamped XML for expected fragments. Each
 * test starts from factura and either changes the comprobante or attaches a complement bean from a
 * helper such as conCartaPorte, pagos or conEstadoDeCuenta. It then hands the result to timbrar.
 * timbrar requires a single exito event and the stamped UUID in the XML, and contiene checks each
 * expected attribute as a plain substring. One test instead expects a single sinExito event for a
 * currency outside the catalog.
 */
package mx.com.telnomex.kernel;

import static mx.com.telnomex.kernel.Escenario.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanCfdiRelacionados;
import mx.com.telnomex.kernel.bean.BeanComplementoCartaPorte;
import mx.com.telnomex.kernel.bean.BeanComplementoEstadoDeCuentaCombustible;
import mx.com.telnomex.kernel.bean.BeanComplementoINE;
import mx.com.telnomex.kernel.bean.BeanComplementoImpuestosLocales;
import mx.com.telnomex.kernel.bean.BeanComplementoImpuestosLocalesRT;
import mx.com.telnomex.kernel.bean.BeanComplementoPago;
import mx.com.telnomex.kernel.bean.BeanComplementoPagoDocRelImpuesto;
import mx.com.telnomex.kernel.bean.BeanComplementoPagoRelacionados;
import mx.com.telnomex.kernel.bean.BeanComplementoPagos;
import mx.com.telnomex.kernel.bean.BeanComplementoPagosImpuestosP;
import mx.com.telnomex.kernel.bean.BeanComplementoPagosTotales;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import mx.com.telnomex.kernel.bean.BeanComprobanteConceptoCuentaPredial;
import mx.com.telnomex.kernel.bean.BeanComprobanteConceptoInformacionAduanera;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosRetencion;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosTraslado;
import mx.com.telnomex.kernel.bean.BeanConceptoEstadoDeCuentaCombustible;
import mx.com.telnomex.kernel.bean.BeanConceptoEstadoDeCuentaCombustibleTraslado;
import mx.com.telnomex.kernel.bean.BeanConceptoTercero;
import mx.com.telnomex.kernel.bean.CartaPorteCantidadTransporta;
import mx.com.telnomex.kernel.bean.CartaPorteDatosTransporte;
import mx.com.telnomex.kernel.bean.CartaPorteFigurasTransporte;
import mx.com.telnomex.kernel.bean.CartaPorteGuiasIdentificacion;
import mx.com.telnomex.kernel.bean.CartaPorteMercancia;
import mx.com.telnomex.kernel.bean.CartaPorteMercancias;
import mx.com.telnomex.kernel.bean.CartaPorteRemolque;
import mx.com.telnomex.kernel.bean.CartaPorteSeguros;
import mx.com.telnomex.kernel.bean.CartaPorteUbicaciones;
import mx.com.telnomex.kernel.cfdi40.XmlCfdi40;

import org.jdom.Element;
import org.jdom.Namespace;
import org.junit.jupiter.api.Test;

/**
 * CFDI 4.0 documents with complements, stamped through TelnoMexManager and the PAC stand-in: each
 * value given in the beans must be in the stamped XML.
 */
class ComplementosCfdi40Test {

    /**
     * Both carta porte tests use the same beans from conCartaPorte, and only the version string
     * changes, so the expected namespace prefix is the one thing that tells the two outputs apart.
     */
    @Test
    void cartaPorte30() throws Exception {
        String xml = timbrar(conCartaPorte(factura("CP", "30"), "3.0"));
        // Fragments may match anywhere, so Calle, CodigoPostal and Pais can be met by a ubicación
        // or by the figura. FechaHoraSalidaLlegada is expected as the origin's day/month/year
        // input rewritten in ISO form. NumTotalMercancias, set as 1.0, is expected as 1, and the
        // single figura's PT01|PT02 is expected as two ParteTransporte attributes.
        contiene(xml, "xmlns:cartaporte30=\"http://www.sat.gob.mx/CartaPorte30\"", "Version=\"3.0\"", "TranspInternac=\"No\"",
                "TotalDistRec=\"120.5\"", "IDUbicacion=\"OR000001\"", "RFCRemitenteDestinatario=\"XOJI740919U48\"",
                "FechaHoraSalidaLlegada=\"2026-12-01T08:00:00\"", "Calle=\"AV ORIGEN\"", "Estado=\"NLE\"", "Pais=\"MEX\"",
                "CodigoPostal=\"64000\"", "DistanciaRecorrida=\"120.5\"", "PesoBrutoTotal=\"1500.5\"", "NumTotalMercancias=\"1\"",
                "BienesTransp=\"10101500\"", "PesoEnKg=\"1500.5\"", "Moneda=\"MXN\"", "NumeroGuiaIdentificacion=\"GUIA123\"",
                "PesoGuiaIdentificacion=\"10.5\"", "IDOrigen=\"OR000001\"", "IDDestino=\"DE000002\"", "PermSCT=\"TPAF01\"",
                "NumPermisoSCT=\"PERM-99\"", "ConfigVehicular=\"C2\"", "PlacaVM=\"ABC1234\"", "AnioModeloVM=\"2020\"",
                "AseguraRespCivil=\"SEGUROS SA\"", "PolizaRespCivil=\"POL-1\"", "PrimaSeguro=\"250.00\"", "SubTipoRem=\"CTR004\"",
                "Placa=\"REM123\"", "TipoFigura=\"02\"", "RFCFigura=\"XAXX010101000\"", "ParteTransporte=\"PT01\"",
                "ParteTransporte=\"PT02\"", "Calle=\"CALLE FIGURA\"", "CodigoPostal=\"76028\"");
    }

    @Test
    void cartaPorte20() throws Exception {
        String xml = timbrar(conCartaPorte(factura("CP", "20"), "2.0"));
        // A subset of the 3.0 values, one or two from each section (ubicación, guía, permiso,
        // vehículo, remolque, figura), is enough to show each section is written under the 2.0
        // namespace.
        contiene(xml, "xmlns:cartaporte20=\"http://www.sat.gob.mx/CartaPorte20\"", "Version=\"2.0\"", "IDUbicacion=\"OR000001\"",
                "NumeroGuiaIdentificacion=\"GUIA123\"", "PermSCT=\"TPAF01\"", "ConfigVehicular=\"C2\"", "SubTipoRem=\"CTR004\"",
                "ParteTransporte=\"PT02\"", "Calle=\"CALLE FIGURA\"");
    }

    @Test
    void pagos20() throws Exception {
        // Turns the invoice into a payment receipt: type P, currency XXX, no forma or método de
        // pago, zero subtotal and total, no comprobante taxes, uso CP01 and one concept of 1 × 0
        // with ObjetoImp 01 and no traslado.
        BeanCFDI cfdi = factura("PAG", "1");
        BeanComprobante c = cfdi.getBeanComprobante();
        c.setTipoDeComprobante("P");
        c.setMoneda("XXX");
        c.setFormaDePago(null);
        c.setMetodoDePago(null);
        c.setSubTotal(0);
        c.setTotal(BigDecimal.ZERO);
        c.setImpuestos(null);
        c.getBeanComprobanteReceptor().setUsocfdi("CP01");
        BeanComprobanteConcepto concepto = concepto("84111506", "Pago", 1, 0);
        concepto.setClaveunidad("ACT");
        concepto.setObjetoImp("01");
        concepto.setImpuestosconceptotraslado(null);
        c.setBeanConceptos(new ArrayList<>(List.of(concepto)));
        // pagos() builds its pago list as an ArrayList, and the second pago is appended to it
        // below.
        cfdi.setComplementoPagos20(pagos());
        // A second pago with no pago-level taxes carries no ImpuestosP.
        BeanComplementoPagoRelacionados exento = new BeanComplementoPagoRelacionados();
        exento.setIdDocumento("66666666-7777-8888-9999-000000000000");
        exento.setMonedaDR("MXN");
        exento.setNumParcialidad("1");
        exento.setImpPagado("50.00");
        exento.setObjetoImpDR("01");
        // Empty lists rather than null, both here and for ImpuestosP, so the builder sees a pago
        // and a document that have no taxes.
        exento.setImpuestosDR(new ArrayList<>());
        BeanComplementoPago sinImpuestos = new BeanComplementoPago();
        sinImpuestos.setFechaPago("2026-11-30T13:00:00");
        sinImpuestos.setFormaDePagoP("01");
        sinImpuestos.setMonedaP("MXN");
        sinImpuestos.setMonto("50.00");
        sinImpuestos.setComplementoPagoRelacionados(new ArrayList<>(List.of(exento)));
        sinImpuestos.setComplementoPagoImpuestosP(new ArrayList<>());
        cfdi.getComplementoPagos20().getPagos().add(sinImpuestos);

        String xml = timbrar(cfdi);
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of opening tags. One ImpuestosP gives two pieces and a count of 1, which shows
        // the pago with an empty ImpuestosP list writes no such node.
        assertEquals(1, xml.split("<pago20:ImpuestosP", -1).length - 1, xml);
        // retencionP sets only ImpuestoDR and ImporteDR, yet ImpuestoP 001 and ImporteP 10.00 are
        // expected, so pago-level taxes are written under P names from the DR-named fields.
        // MontoTotalPagos 116.00 is base 100.00 plus IVA 16.00.
        contiene(xml, "xmlns:pago20=\"http://www.sat.gob.mx/Pagos20\"", "TipoDeComprobante=\"P\"", "Version=\"2.0\"",
                "FechaPago=\"2026-11-30T12:00:00\"", "FormaDePagoP=\"03\"", "MonedaP=\"MXN\"", "Monto=\"116.00\"",
                "NumOperacion=\"OP-7\"", "IdDocumento=\"11111111-2222-3333-4444-555555555555\"", "Serie=\"A\"", "Folio=\"15\"",
                "MonedaDR=\"MXN\"", "EquivalenciaDR=\"1\"", "NumParcialidad=\"1\"", "ImpSaldoAnt=\"116.00\"", "ImpPagado=\"116.00\"",
                "ImpSaldoInsoluto=\"0.00\"", "ObjetoImpDR=\"02\"", "BaseDR=\"100.00\"", "ImpuestoDR=\"002\"", "TipoFactorDR=\"Tasa\"",
                "TasaOCuotaDR=\"0.160000\"", "ImporteDR=\"16.00\"", "BaseP=\"100.00\"", "ImporteP=\"16.00\"", "ImpuestoP=\"001\"",
                "ImporteP=\"10.00\"", "MontoTotalPagos=\"116.00\"", "TotalRetencionesIVA=\"10.00\"",
                "TotalTrasladosBaseIVA16=\"100.00\"", "TotalTrasladosImpuestoIVA16=\"16.00\"");
    }

    @Test
    void impuestosLocales() throws Exception {
        BeanCFDI cfdi = factura("IL", "1");
        BeanComplementoImpuestosLocales il = new BeanComplementoImpuestosLocales();
        il.setVersion("1.0");
        // TotalRetenciones 3.00 and TotalTraslados 6.00 each equal the one importe of that kind
        // added below. The attributes are expected as version, TotaldeRetenciones and
        // TotaldeTraslados.
        il.setTotalRetenciones(new BigDecimal("3.00"));
        il.setTotalTraslados(new BigDecimal("6.00"));
        il.getComplementoImpLocalRT().add(impLocal("Retenido", "ISN", null, "1.00", "3.00"));
        il.getComplementoImpLocalRT().add(impLocal("Traslado", "ISH", "Hospedaje", "2.00", "6.00"));
        cfdi.setComplementoImpoLocal(il);

        String xml = timbrar(cfdi);
        // A null nombre leaves ImpLocRetenido as the bare impuesto ISN. For the traslado, nombre
        // Hospedaje is expected after the impuesto in parentheses, giving ISH (Hospedaje). Importe
        // 3.00 and 6.00 keep the two decimals of their BigDecimal scale.
        contiene(xml, "xmlns:implocal=\"http://www.sat.gob.mx/implocal\"", "version=\"1.0\"", "TotaldeRetenciones=\"3.00\"",
                "TotaldeTraslados=\"6.00\"", "ImpLocRetenido=\"ISN\"", "TasadeRetencion=\"1.00\"", "Importe=\"3.00\"",
                "ImpLocTrasladado=\"ISH (Hospedaje)\"", "TasadeTraslado=\"2.00\"", "Importe=\"6.00\"");
    }

    @Test
    void estadoDeCuentaCombustible12y11() throws Exception {
        // Total 232.00 is the partida's importe 200 plus its IVA 32. ValorUnitario 22 is expected
        // with three decimals, and the COMISION concept added by conEstadoDeCuenta is expected by
        // its Descripcion.
        String xml12 = timbrar(conEstadoDeCuenta(factura("EDC", "12"), "1.2"));
        contiene(xml12, "xmlns:ecc12=\"http://www.sat.gob.mx/EstadoDeCuentaCombustible12\"", "<ecc12:EstadoDeCuentaCombustible",
                "TipoOperacion=\"Tarjeta\"", "NumeroDeCuenta=\"CTA-55\"", "Total=\"232.00\"", "Version=\"1.2\"",
                "Identificador=\"ID-1\"", "ClaveEstacion=\"PL/1234/EXP/ES/2015\"", "NombreCombustible=\"Magna\"",
                "FolioOperacion=\"F-9\"", "ValorUnitario=\"22.000\"", "TipoCombustible=\"1\"", "TasaOCuota=\"0.160000\"",
                "Importe=\"32.00\"", "Descripcion=\"COMISION\"");
        // With a fuel statement the invoice's own two concepts are expected to be left out, while
        // the COMISION concept stays.
        assertFalse(xml12.contains("ARTICULO UNO"), xml12);
        String xml11 = timbrar(conEstadoDeCuenta(factura("EDC", "11"), "1.1"));
        // Version 1.1 is expected under a namespace with no version suffix. It carries TAR, Unidad
        // and NoIdentificacion, and its rate attribute is spelled TasaoCuota with a lowercase o.
        contiene(xml11, "xmlns:ecc11=\"http://www.sat.gob.mx/EstadoDeCuentaCombustible\"", "<ecc11:EstadoDeCuentaCombustible",
                "Version=\"1.1\"", "TAR=\"28\"", "Unidad=\"LTR\"", "NoIdentificacion=\"1\"", "TasaoCuota=\"0.160000\"");

        // The same builder, after a fuel statement, takes an invoice's own concepts.
        XmlCfdi40 constructor = new XmlCfdi40();
        // The element from this first call is discarded; the call only puts the builder through a
        // fuel statement before the plain invoice.
        constructor.xml_cfdi40(conEstadoDeCuenta(factura("EDC", "13"), "1.2"));
        String factura = xml(constructor.xml_cfdi40(factura("EDC", "14")));
        // ARTICULO UNO in the second output shows the invoice concepts are written again, so the
        // first call's fuel-statement handling did not carry into the next document.
        assertTrue(factura.contains("ARTICULO UNO"), factura);
    }

    @Test
    void complementosDeElemento() throws Exception {
        Namespace ine = Namespace.getNamespace("ine", "http://www.sat.gob.mx/ine");
        BeanCFDI conIne = factura("INE", "1");
        BeanComplementoINE beanIne = new BeanComplementoINE();
        // The INE and Pagos 1.0 complements arrive as ready JDOM elements inside their beans, and
        // the stamped XML is expected to carry them with their namespace declarations.
        beanIne.setComplementoIne(new Element("INE", ine).setAttribute("Version", "1.1").setAttribute("TipoProceso", "Ordinario"));
        conIne.getBeanComprobante().setComprobanteComplemento(beanIne);
        contiene(timbrar(conIne), "xmlns:ine=\"http://www.sat.gob.mx/ine\"", "<ine:INE", "TipoProceso=\"Ordinario\"");

        Namespace pago10 = Namespace.getNamespace("pago10", "http://www.sat.gob.mx/Pagos");
        BeanCFDI conPagos = factura("PAGE", "1");
        BeanComplementoPagos beanPagos = new BeanComplementoPagos();
        beanPagos.setComplementoPagos(new Element("Pagos", pago10).setAttribute("Version", "1.0"));
        conPagos.getBeanComprobante().setComprobanteComplemento(beanPagos);
        contiene(timbrar(conPagos), "xmlns:pago10=\"http://www.sat.gob.mx/Pagos\"", "<pago10:Pagos Version=\"1.0\"");

        Namespace cc = Namespace.getNamespace("consumodecombustibles11", "http://www.sat.gob.mx/ConsumoDeCombustibles11");
        BeanCFDI conOtro = factura("CC", "1");
        // A caller-made InterfaceComplemento. Besides its element, the output is expected to carry
        // a schema location ending in consumodeCombustibles11.xsd, which the element built here
        // never declares.
        conOtro.getBeanComprobante().setComprobanteComplemento(
                new ComplementoConsumoCombustibles(new Element("ConsumoDeCombustibles", cc).setAttribute("NumeroDeCuenta", "CC-77")));
        contiene(timbrar(conOtro), "<consumodecombustibles11:ConsumoDeCombustibles", "NumeroDeCuenta=\"CC-77\"",
                "consumodeCombustibles11.xsd");
    }

    @Test
    void complementosPorConcepto() throws Exception {
        BeanCFDI cfdi = factura("CON", "1");
        ArrayList<BeanComprobanteConcepto> conceptos = cfdi.getBeanComprobante().getBeanConceptos();
        // 2 × 100.00 gives importe 200.00. Its own traslado list is replaced below by an IVA of
        // 200.00 × 0.16 = 32.00 plus an exento entry on the same base.
        BeanComprobanteConcepto hyp = concepto("15101514", "DIESEL", 2, 100.00);
        hyp.setSubproducto_hyp("SP17");
        hyp.setTipo_permiso("PER02");
        hyp.setNumero_permiso("PL/999/EXP/ES/2020");
        hyp.setImpuestosconceptotraslado(new ArrayList<>(List.of(traslado(200.00, "0.160000", 32.00), exento(200.00))));
        BeanComprobanteImpuestosRetencion retencion = new BeanComprobanteImpuestosRetencion();
        retencion.setBase(200.00);
        retencion.setImpuesto("001");
        retencion.setTipofactor("Tasa");
        retencion.setTasa(0.10);
        retencion.setImporte(20.00);
        hyp.setImpuestosconceptoretencion(new ArrayList<>(List.of(retencion)));
        BeanConceptoTercero tercero = new BeanConceptoTercero();
        tercero.setRfcACuentaTerceros("XAXX010101000");
        tercero.setNombreACuentaTerceros("TERCERO SA");
        tercero.setRegimenFiscalACuentaTerceros("603");
        tercero.setDomicilioFiscalACuentaTerceros("01000");
        hyp.setConceptoTerceros(tercero);
        BeanComprobanteConceptoInformacionAduanera aduana = new BeanComprobanteConceptoInformacionAduanera();
        aduana.setPedimento("21  47  3807  8003832");
        hyp.setInformacionAduanera(new ArrayList<>(List.of(aduana)));
        // set keeps two concepts, so get(1) below is still ARTICULO DOS.
        conceptos.set(0, hyp);
        BeanComprobanteConceptoCuentaPredial predial = new BeanComprobanteConceptoCuentaPredial();
        predial.setNumero("PRED-4455");
        conceptos.get(1).setCuentaPredial(predial);

        String xml = timbrar(cfdi);
        // The namespace fragment begins at =" so any prefix matches, and HidroYPetro followed by a
        // space matches the opening tag. ClaveHYP is never set and is expected to equal the
        // concept's ClaveProdServ. The retención doubles are expected in Java's toString form
        // (200.0, 0.1, 20.0), and the pedimento keeps its inner spaces.
        contiene(xml, "=\"http://www.sat.gob.mx/hidrocarburospetroliferos\"", "HidroYPetro ", "TipoPermiso=\"PER02\"",
                "NumeroPermiso=\"PL/999/EXP/ES/2020\"", "ClaveHYP=\"15101514\"", "SubProductoHYP=\"SP17\"", "Importe=\"32.00\"",
                "TipoFactor=\"Exento\"", "Base=\"200.0\"", "TasaOCuota=\"0.1\"", "Importe=\"20.0\"",
                "RfcACuentaTerceros=\"XAXX010101000\"", "NombreACuentaTerceros=\"TERCERO SA\"",
                "RegimenFiscalACuentaTerceros=\"603\"", "DomicilioFiscalACuentaTerceros=\"01000\"",
                "NumeroPedimento=\"21  47  3807  8003832\"", "CuentaPredial Numero=\"PRED-4455\"");
    }

    @Test
    void informacionGlobalRelacionadosYConsumoDeCombustibles() throws Exception {
        BeanCFDI cfdi = factura("GLO", "1");
        BeanComprobante c = cfdi.getBeanComprobante();
        // Periodicidad, Mes and Anio fill InformacionGlobal, where Mes and Anio are expected under
        // the attribute names Meses and Año.
        c.setPeriodicidad("04");
        c.setMes("11");
        c.setAnio("2026");
        BeanCfdiRelacionados relacionados = new BeanCfdiRelacionados();
        relacionados.setTipoRelacion("04");
        relacionados.setCfdiRElacionados(new ArrayList<>(List.of("AAAAAAAA-BBBB-CCCC-DDDD-EEEEEEEEEEEE")));
        c.setCfdirelacionados(relacionados);
        contiene(timbrar(cfdi), "<cfdi:InformacionGlobal ", "Periodicidad=\"04\"", "Meses=\"11\"", "Año=\"2026\"",
                "<cfdi:CfdiRelacionados TipoRelacion=\"04\"", "UUID=\"AAAAAAAA-BBBB-CCCC-DDDD-EEEEEEEEEEEE\"");

        BeanCFDI consumo = factura("CCO", "1");
        // With this flag the test expects one fixed concept, C001, whose SubTotal 1.00 is fully
        // discounted to Total 0.00, and none of the invoice's own concepts.
        consumo.getBeanComprobante().setHasConsumoDeCombustibles(true);
        String xml = timbrar(consumo);
        contiene(xml, "ClaveProdServ=\"84141602\"", "NoIdentificacion=\"C001\"", "Descripcion=\"SERVICIO DE EMISION DE ESTADO DE EGRESOS\"",
                "SubTotal=\"1.00\"", "Descuento=\"1.00\"", "Total=\"0.00\"", "TotalImpuestosTrasladados=\"0.00\"");
        assertFalse(xml.contains("ARTICULO UNO"), xml);
    }

    @Test
    void monedaFueraDeCatalogoTerminaSinExito() throws Exception {
        Manejador manejador = new Manejador();
        BeanCFDI cfdi = factura("MON", "1");
        // The test treats ABC as outside the currency catalog, so the document must stop before
        // stamping.
        cfdi.getBeanComprobante().setMoneda("ABC");
        // procesar is called directly because timbrar fails on any event other than exito.
        procesar(manager(manejador), cfdi);

        assertEquals(Arrays.asList("sinExito"), manejador.eventos);
        // The log is expected to name the catalog and the rejected value together, as CMoneda.ABC.
        assertTrue(cfdi.getLog().contains("CMoneda.ABC"), cfdi.getLog());
    }

    /** Stamps the document and returns the stamped XML, after checking it ended in manejarExitosamente. */
    private static String timbrar(BeanCFDI cfdi) throws Exception {
        // A fresh handler for each document, so eventos holds only this document's calls.
        Manejador manejador = new Manejador();
        procesar(manager(manejador), cfdi);
        // Exactly one event and it must be exito; the bean's log is the failure message, so a
        // rejection explains itself.
        assertEquals(Arrays.asList("exito"), manejador.eventos, cfdi.getLog());
        String xml = xml(cfdi.getComprobante());
        // The UUID the kernel left on the bean must appear as an attribute in the stamped XML,
        // which ties the bean to its stamp.
        assertTrue(xml.contains("UUID=\"" + cfdi.getUUID() + "\""), xml);
        return xml;
    }

    private static void contiene(String xml, String... valores) {
        // Each value is a substring test. A value listed twice, or one that two elements share, is
        // met by a single occurrence; counts need a check like the split in pagos20. The failure
        // message shows the missing value and the whole XML.
        for (String valor : valores) {
            assertTrue(xml.contains(valor), valor + " no esta en " + xml);
        }
    }

    private static BeanCFDI factura(String serie, String folio) throws Exception {
        // Every test uses tipo FACTURA and the company tied to the shared PacStandIn server; only
        // serie and folio tell the documents apart.
        return factura40("FACTURA", serie, folio, empresa());
    }

    private static BeanComprobanteImpuestosTraslado exento(double base) {
        // An exento traslado keeps its base but has a null tasa and an importe of 0.
        BeanComprobanteImpuestosTraslado t = traslado(base, null, 0);
        t.setTipofactor("Exento");
        return t;
    }

    private static BeanCFDI conCartaPorte(BeanCFDI cfdi, String version) {
        BeanComplementoCartaPorte cp = new BeanComplementoCartaPorte();
        cp.setVersion(version);
        cp.setTranspInternac("No");
        cp.setTotalDistRec("120.5");
        // The origin has no distance, and the destination's 120.5 equals TotalDistRec. Dates are
        // given as day/month/year with a time, and the destination's carries a p. m. suffix.
        cp.setUbicaciones(new ArrayList<>(List.of(ubicacion("Origen", "OR000001", "AV ORIGEN", "01/12/2026 08:00:00", null),
                ubicacion("Destino", "DE000002", "AV DESTINO", "01/12/2026 14:30:00 p. m.", "120.5"))));

        CartaPorteGuiasIdentificacion guia = new CartaPorteGuiasIdentificacion();
        guia.setNumeroGuiaIdentificacion("GUIA123");
        guia.setDescripGuiaIdentificacion("CAJA");
        guia.setPesoGuiaIdentificacion("10.5");
        CartaPorteCantidadTransporta cantidad = new CartaPorteCantidadTransporta();
        cantidad.setCantidad("10");
        // IDOrigen and IDDestino reuse the two ubicación IDs set above.
        cantidad.setIDOrigen("OR000001");
        cantidad.setIDDestino("DE000002");
        CartaPorteMercancia mercancia = new CartaPorteMercancia();
        mercancia.setBienesTransp("10101500");
        mercancia.setDescripcion("GANADO");
        mercancia.setCantidad("10");
        mercancia.setClaveUnidad("H87");
        mercancia.setPesoEnKg("1500.5");
        mercancia.setValorMercancia("5000");
        mercancia.setMoneda("MXN");
        mercancia.setAGuiasIdentificacion(new ArrayList<>(List.of(guia)));
        mercancia.setACantidadTransporta(new ArrayList<>(List.of(cantidad)));
        CartaPorteMercancias mercancias = new CartaPorteMercancias();
        mercancias.setPesoBrutoTotal("1500.5");
        mercancias.setUnidadPeso("KGM");
        // Given as 1.0; the 3.0 test expects NumTotalMercancias as 1.
        mercancias.setNumTotalMercancias("1.0");
        mercancias.setMercancia(new ArrayList<>(List.of(mercancia)));
        cp.setMercancias(mercancias);

        CartaPorteSeguros seguros = new CartaPorteSeguros();
        seguros.setAseguraRespCivil("SEGUROS SA");
        seguros.setPolizaRespCivil("POL-1");
        seguros.setPrimaSeguro("250.00");
        CartaPorteRemolque remolque = new CartaPorteRemolque();
        remolque.setPlaca("REM123");
        remolque.setSubTipoRem("CTR004");
        CartaPorteDatosTransporte transporte = new CartaPorteDatosTransporte();
        transporte.setPermSCT("TPAF01");
        transporte.setNumPermisoSCT("PERM-99");
        transporte.setConfigVehicular("C2");
        transporte.setPlacaVM("ABC1234");
        transporte.setAnioModeloVM("2020");
        transporte.setSeguros(seguros);
        transporte.setRemolques(new ArrayList<>(List.of(remolque)));
        cp.setDatosTransporte(transporte);

        CartaPorteFigurasTransporte figura = new CartaPorteFigurasTransporte();
        figura.setTipo("02");
        figura.setRfc("XAXX010101000");
        figura.setNombre("PROPIETARIO SA");
        // Two parts joined by |, and the 3.0 test expects one ParteTransporte attribute for each.
        figura.setParteTransporte("PT01|PT02");
        figura.setCalle("CALLE FIGURA");
        figura.setEstado("QUE");
        figura.setPais("MEX");
        figura.setCodigoPostal("76028");
        cp.setFigurasTransporte(new ArrayList<>(List.of(figura)));
        cfdi.setComplemtoCartaPorte(cp);
        return cfdi;
    }

    private static CartaPorteUbicaciones ubicacion(String tipo, String id, String calle, String fecha, String distancia) {
        // Both ubicaciones share RFC, state, country and postal code; only type, ID, street, date
        // and distance differ, so Calle is the field that tells them apart.
        CartaPorteUbicaciones u = new CartaPorteUbicaciones();
        u.setTipoUbicacion(tipo);
        u.setId(id);
        u.setRfc("XOJI740919U48");
        u.setFechaHora(fecha);
        u.setDistanciaRecorrida(distancia);
        u.setCalle(calle);
        u.setEstado("NLE");
        u.setPais("MEX");
        u.setCodigoPostal("64000");
        return u;
    }

    private static BeanComplementoPagos pagos() {
        // Document-level IVA: base 100.00 × 0.160000 = 16.00. The same figures are repeated at
        // pago level in trasladoP below.
        BeanComplementoPagoDocRelImpuesto trasladoDR = new BeanComplementoPagoDocRelImpuesto();
        trasladoDR.setTipo("T");
        trasladoDR.setBaseDR("100.00");
        trasladoDR.setImpuestoDR("002");
        trasladoDR.setTipoFactorDR("Tasa");
        trasladoDR.setTasaOCuotaDR("0.160000");
        trasladoDR.setImporteDR("16.00");
        BeanComplementoPagoRelacionados docto = new BeanComplementoPagoRelacionados();
        docto.setIdDocumento("11111111-2222-3333-4444-555555555555");
        docto.setSerie("A");
        docto.setFolio("15");
        docto.setMonedaDR("MXN");
        docto.setEquivalenciaDR("1");
        docto.setNumParcialidad("1");
        // One document paid in full in its first parcialidad: ImpSaldoAnt 116.00 − ImpPagado
        // 116.00 = ImpSaldoInsoluto 0.00.
        docto.setImpSaldoAnt("116.00");
        docto.setImpPagado("116.00");
        docto.setImpSaldoInsoluto("0.00");
        docto.setObjetoImpDR("02");
        docto.setImpuestosDR(new ArrayList<>(List.of(trasladoDR)));

        // Pago-level taxes reuse the DR-named setters. Tipo is T here and R for the retención.
        BeanComplementoPagosImpuestosP trasladoP = new BeanComplementoPagosImpuestosP();
        trasladoP.setTipo("T");
        trasladoP.setBaseDR("100.00");
        trasladoP.setImpuestoDR("002");
        trasladoP.setTipoFactorDR("Tasa");
        trasladoP.setTasaOCuotaDR("0.160000");
        trasladoP.setImporteDR("16.00");
        BeanComplementoPagosImpuestosP retencionP = new BeanComplementoPagosImpuestosP();
        // Only impuesto and importe are set, so this retención has no base, factor or rate.
        retencionP.setTipo("R");
        retencionP.setImpuestoDR("001");
        retencionP.setImporteDR("10.00");
        BeanComplementoPago pago = new BeanComplementoPago();
        pago.setFechaPago("2026-11-30T12:00:00");
        pago.setFormaDePagoP("03");
        pago.setMonedaP("MXN");
        pago.setMonto("116.00");
        pago.setNumOperacion("OP-7");
        pago.setComplementoPagoRelacionados(new ArrayList<>(List.of(docto)));
        pago.setComplementoPagoImpuestosP(new ArrayList<>(List.of(trasladoP, retencionP)));

        BeanComplementoPagosTotales totales = new BeanComplementoPagosTotales();
        // The totals repeat the first pago: 116.00 paid, the 10.00 retención, and the IVA16 base
        // of 100.00 with 16.00 of tax.
        totales.setMontoTotalPagos("116.00");
        totales.setTotalRetencionesIVA("10.00");
        totales.setTotalTrasladosBaseIVA16("100.00");
        totales.setTotalTrasladosImpuestoIVA16("16.00");
        BeanComplementoPagos pagos = new BeanComplementoPagos();
        pagos.setVersion("2.0");
        pagos.setPagos(new ArrayList<>(List.of(pago)));
        pagos.setPTotales(totales);
        return pagos;
    }

    private static BeanComplementoImpuestosLocalesRT impLocal(String tipo, String impuesto, String nombre, String tasa, String importe) {
        BeanComplementoImpuestosLocalesRT rt = new BeanComplementoImpuestosLocalesRT();
        rt.setTipo(tipo);
        rt.setImpuesto(impuesto);
        rt.setNombre(nombre);
        // new BigDecimal keeps the scale of the string, so 1.00 stays 1.00 and is expected that
        // way in the output.
        rt.setTasa(new BigDecimal(tasa));
        rt.setImporte(new BigDecimal(importe));
        return rt;
    }

    private static BeanCFDI conEstadoDeCuenta(BeanCFDI cfdi, String version) {
        BeanComprobante c = cfdi.getBeanComprobante();
        // The statement version goes to both versionedc on the comprobante and Version on the
        // complement, which overrides the 1.1 that factura40 sets.
        c.setVersionedc(version);
        BeanComprobanteConcepto comision = concepto("84141602", "COMISION", 1, 100.00);
        // The comisión concept, 1 × 100.00, is the only concept the 1.2 output is expected to
        // name.
        comision.setIsComision(true);
        c.getBeanConceptos().add(comision);

        BeanConceptoEstadoDeCuentaCombustibleTraslado traslado = new BeanConceptoEstadoDeCuentaCombustibleTraslado();
        traslado.setImpuesto("IVA");
        traslado.setTasa("0.160000");
        traslado.setImporte("32.00");
        BeanConceptoEstadoDeCuentaCombustible concepto = new BeanConceptoEstadoDeCuentaCombustible();
        concepto.setIdentificador("ID-1");
        concepto.setFecha("2026-11-28T09:00:00");
        concepto.setRfc("XOJI740919U48");
        concepto.setClaveEstacion("PL/1234/EXP/ES/2015");
        concepto.setCantidad(10);
        concepto.setNombreCombustible("Magna");
        concepto.setFolioOperacion("F-9");
        concepto.setValorUnitario(22);
        concepto.setImporte(200);
        concepto.setTar("28");
        concepto.setUnidad("LTR");
        concepto.setTipoCombustible("1");
        concepto.setTraslados(new ArrayList<>(List.of(traslado)));
        BeanComplementoEstadoDeCuentaCombustible edc = new BeanComplementoEstadoDeCuentaCombustible();
        edc.setTipoOperacion("Tarjeta");
        edc.setNumeroDeCuenta("CTA-55");
        edc.setSubTotal(200);
        // Total 232 is the partida's importe of 200 plus its 32.00 traslado, and SubTotal is that
        // importe.
        edc.setTotal(new BigDecimal("232"));
        edc.setVersion(version);
        edc.setPartidas(new ArrayList<>(List.of(concepto)));
        c.setComprobanteComplemento(edc);
        return cfdi;
    }

    /** A complement the caller builds: XmlCfdi40 takes its getElementContent as it is. */
    static class ComplementoConsumoCombustibles implements InterfaceComplemento {
        /**
         * The element handed to the builder as is, with no copy.
         */
        private final Element contenido;

        ComplementoConsumoCombustibles(Element contenido) {
            this.contenido = contenido;
        }

        @Override
        public Element getElementContent() {
            return contenido;
        }

        @Override
        public Object getComplemento() {
            // Returns itself, as there is no separate bean behind this complement.
            return this;
        }
    }
}
