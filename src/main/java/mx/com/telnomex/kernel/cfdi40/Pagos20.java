/*
 * Turns the Pagos 2.0 payment data carried in a CFDI request bean into the SAT Pagos JAXB object
 * tree and serializes it to a DOM Document. Each non-null payment is filled with its scalar
 * fields, then its related documents with their own withholding and transfer taxes, then its
 * payment-level taxes, and is added to the tree last. Totales are built afterwards, and a flag set
 * while scanning payment-level retentions decides whether the IVA withholding total is written.
 */
package mx.com.telnomex.kernel.cfdi40;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

import mx.com.edifact.xml.Serializer;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComplementoPago;
import mx.com.telnomex.kernel.bean.BeanComplementoPagoDocRelImpuesto;
import mx.com.telnomex.kernel.bean.BeanComplementoPagoRelacionados;
import mx.com.telnomex.kernel.bean.BeanComplementoPagos;
import mx.com.telnomex.kernel.bean.BeanComplementoPagosImpuestosP;
import mx.com.telnomex.kernel.bean.BeanComplementoPagosTotales;
import mx.com.telnomex.kernel.cfdi33.Utilerias;
import mx.gob.sat.pagos20.CMoneda;
import mx.gob.sat.pagos20.CTipoFactor;
import mx.gob.sat.pagos20.ObjectFactory;
import mx.gob.sat.pagos20.Pagos;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Stateless apart from the logger, so one instance can build any number of complements.
 */
public class Pagos20 {
	private static Logger log = LogManager.getLogger();

	/**
	 * Any failed conversion or serialization propagates as an exception, so the caller gets either
	 * a complete Document or none.
	 */
	public Document buildComplemento(BeanCFDI Request) throws Exception {

		ObjectFactory objectFactory = new ObjectFactory();
		Pagos pagos20 = objectFactory.createPagos();
		BeanComplementoPagos objpagos = Request.getComplementoPagos20();
		pagos20.setVersion(objpagos.getVersion());
		ArrayList<BeanComplementoPago> Listpagos = objpagos.getPagos();
		// Becomes true once any payment has at least one payment-level retention; it is read only
		// when the totals are built.
		boolean tieneret = false;
		for (BeanComplementoPago objpago : Listpagos) {
			// Null entries in the payment list are skipped rather than producing empty Pago
			// elements.
			if (objpago != null) {
				mx.gob.sat.pagos20.Pagos.Pago pago2 = objectFactory.createPagosPago();
				pago2.setCadPago(Utilerias.getValue(objpago.getCadPago()));
				// The certificate text is stored as the string's bytes in the platform default
				// charset, because String.getBytes() is called with no charset.
				pago2.setCertPago(Utilerias.getValue(objpago.getCertPago()) != null
						? Utilerias.getValue(objpago.getCertPago()).getBytes()
						: null);
				pago2.setCtaBeneficiario(Utilerias.getValue(objpago.getCtaBeneficiario()));
				pago2.setCtaOrdenante(Utilerias.getValue(objpago.getCtaOrdenante()));
				pago2.setFechaPago(Utilerias.getDate(objpago.getFechaPago()));
				pago2.setFormaDePagoP(Utilerias.getValue(objpago.getFormaDePagoP()));
				// The currency goes to the enum valueOf without passing through Utilerias, so a
				// code with no matching constant throws IllegalArgumentException and null throws
				// NullPointerException.
				pago2.setMonedaP(CMoneda.valueOf(objpago.getMonedaP()));
				pago2.setMonto(Utilerias.getDecimal(objpago.getMonto()));
				pago2.setNomBancoOrdExt(Utilerias.getValue(objpago.getNomBancoOrdExt()));
				pago2.setNumOperacion(Utilerias.getValue(objpago.getNumOperacion()));
				pago2.setRfcEmisorCtaBen(Utilerias.getValue(objpago.getRfcEmisorCtaBen()));
				pago2.setRfcEmisorCtaOrd(Utilerias.getValue(objpago.getRfcEmisorCtaOrd()));
				pago2.setSelloPago(Utilerias.getValue(objpago.getSelloPago()) != null
						? Utilerias.getValue(objpago.getSelloPago()).getBytes()
						: null);
				pago2.setTipoCadPago(Utilerias.getValue(objpago.getTipoCadPago()));
				pago2.setTipoCambioP(Utilerias.getDecimal(objpago.getTipoCambioP()));

				ArrayList<BeanComplementoPagoRelacionados> docrel = objpago.getComplementoPagoRelacionados();

				// Related documents are not null-checked here, unlike the payments in the outer
				// loop.
				for (BeanComplementoPagoRelacionados objdocrel : docrel) {
					Pagos.Pago.DoctoRelacionado drel = objectFactory.createPagosPagoDoctoRelacionado();
					drel.setEquivalenciaDR(Utilerias.getDecimal(objdocrel.getEquivalenciaDR()));
					drel.setFolio(Utilerias.getValue(objdocrel.getFolio()));
					drel.setIdDocumento(Utilerias.getValue(objdocrel.getIdDocumento()));
					drel.setImpPagado(Utilerias.getDecimal(objdocrel.getImpPagado()));
					drel.setImpSaldoAnt(Utilerias.getDecimal(objdocrel.getImpSaldoAnt()));
					drel.setImpSaldoInsoluto(Utilerias.getDecimal(objdocrel.getImpSaldoInsoluto()));
					drel.setMonedaDR(CMoneda.valueOf(Utilerias.getValue(objdocrel.getMonedaDR())));
					// BigInteger parsing throws NumberFormatException when the instalment number
					// is not an integer string, for example "1.0".
					drel.setNumParcialidad(new BigInteger(objdocrel.getNumParcialidad()));
					drel.setObjetoImpDR(Utilerias.getValue(objdocrel.getObjetoImpDR()));
					drel.setSerie(Utilerias.getValue(objdocrel.getSerie()));
					ArrayList<BeanComplementoPagoDocRelImpuesto> impdor = objdocrel.getImpuestosDR();

					// The tax containers are created for every document but attached only if they
					// end up non-empty, so no empty ImpuestosDR, RetencionesDR or TrasladosDR
					// elements are serialized.
					Pagos.Pago.DoctoRelacionado.ImpuestosDR impDr = objectFactory.createPagosPagoDoctoRelacionadoImpuestosDR();

					Pagos.Pago.DoctoRelacionado.ImpuestosDR.TrasladosDR rdts = objectFactory
							.createPagosPagoDoctoRelacionadoImpuestosDRTrasladosDR();
					Pagos.Pago.DoctoRelacionado.ImpuestosDR.RetencionesDR rdrs = objectFactory
							.createPagosPagoDoctoRelacionadoImpuestosDRRetencionesDR();
					for (BeanComplementoPagoDocRelImpuesto odrimp : impdor) {
						// Only the type codes "R" (retention) and "T" (transfer) are handled; an
						// entry with any other code is silently dropped, and a null code throws.
						if (odrimp.getTipo().equals("R")) {

							Pagos.Pago.DoctoRelacionado.ImpuestosDR.RetencionesDR.RetencionDR rdr = objectFactory
									.createPagosPagoDoctoRelacionadoImpuestosDRRetencionesDRRetencionDR();
							rdr.setBaseDR(Utilerias.getDecimal(odrimp.getBaseDR()));
							rdr.setImporteDR(Utilerias.getDecimal(odrimp.getImporteDR()));
							rdr.setImpuestoDR(Utilerias.getValue(odrimp.getImpuestoDR()));
							rdr.setTasaOCuotaDR(Utilerias.getDecimal(odrimp.getTasaOCuotaDR()));
							rdr.setTipoFactorDR(CTipoFactor.fromValue(Utilerias.getValue(odrimp.getTipoFactorDR())));
							rdrs.getRetencionDR().add(rdr);
						}

						if (odrimp.getTipo().equals("T")) {

							Pagos.Pago.DoctoRelacionado.ImpuestosDR.TrasladosDR.TrasladoDR rdt = objectFactory
									.createPagosPagoDoctoRelacionadoImpuestosDRTrasladosDRTrasladoDR();
							rdt.setBaseDR(Utilerias.getDecimal(odrimp.getBaseDR()));
							rdt.setImporteDR(Utilerias.getDecimal(odrimp.getImporteDR()));
							rdt.setImpuestoDR(Utilerias.getValue(odrimp.getImpuestoDR()));
							rdt.setTasaOCuotaDR(Utilerias.getDecimal(odrimp.getTasaOCuotaDR()));
							rdt.setTipoFactorDR(CTipoFactor.fromValue(Utilerias.getValue(odrimp.getTipoFactorDR())));
							rdts.getTrasladoDR().add(rdt);
						}
					}

					if (rdrs.getRetencionDR().isEmpty() == false)
						impDr.setRetencionesDR(rdrs);

					if (rdts.getTrasladoDR().isEmpty() == false)
						impDr.setTrasladosDR(rdts);

					// For example, a document whose tax list holds one "T" entry gets ImpuestosDR
					// with only TrasladosDR inside; a document with an empty list gets no
					// ImpuestosDR at all.
					if (rdts.getTrasladoDR().isEmpty() == false || rdrs.getRetencionDR().isEmpty() == false)
						drel.setImpuestosDR(impDr);

					pago2.getDoctoRelacionado().add(drel);
				}

				ArrayList<BeanComplementoPagosImpuestosP> impPs = objpago.getComplementoPagoImpuestosP();
				// Same build-then-attach-if-non-empty pattern as the document taxes, applied to
				// the payment's own ImpuestosP.
				Pagos.Pago.ImpuestosP impsP = objectFactory.createPagosPagoImpuestosP();
				Pagos.Pago.ImpuestosP.RetencionesP rPs = objectFactory.createPagosPagoImpuestosPRetencionesP();
				Pagos.Pago.ImpuestosP.TrasladosP tPs = objectFactory.createPagosPagoImpuestosPTrasladosP();

				for (BeanComplementoPagosImpuestosP odrimp : impPs) {
					if (odrimp.getTipo().equals("R")) {

						Pagos.Pago.ImpuestosP.RetencionesP.RetencionP rP = objectFactory
								.createPagosPagoImpuestosPRetencionesPRetencionP();
						// Payment-level entries reuse the DR-named getters of the bean; a
						// retention keeps only amount and tax code, while a transfer also takes
						// base, rate and factor type.
						rP.setImporteP(Utilerias.getDecimal(odrimp.getImporteDR()));
						rP.setImpuestoP(Utilerias.getValue(odrimp.getImpuestoDR()));
						rPs.getRetencionP().add(rP);
					}

					if (odrimp.getTipo().equals("T")) {

						Pagos.Pago.ImpuestosP.TrasladosP.TrasladoP rPt = objectFactory
								.createPagosPagoImpuestosPTrasladosPTrasladoP();
						rPt.setBaseP(Utilerias.getDecimal(odrimp.getBaseDR()));
						rPt.setImporteP(Utilerias.getDecimal(odrimp.getImporteDR()));
						rPt.setImpuestoP(Utilerias.getValue(odrimp.getImpuestoDR()));
						rPt.setTasaOCuotaP(Utilerias.getDecimal(odrimp.getTasaOCuotaDR()));
						rPt.setTipoFactorP(CTipoFactor.fromValue(Utilerias.getValue(odrimp.getTipoFactorDR())));
						tPs.getTrasladoP().add(rPt);
					}
				}

				if (tPs.getTrasladoP().isEmpty() == false)
					impsP.setTrasladosP(tPs);

				// Setting the flag here ties the later IVA withholding total to the existence of
				// at least one payment-level retention in any payment.
				if (rPs.getRetencionP().isEmpty() == false) {
					tieneret = true;
					impsP.setRetencionesP(rPs);
				}

				// ImpuestosP is attached only when it holds a retention or a transfer.
				if (tPs.getTrasladoP().isEmpty() == false || rPs.getRetencionP().isEmpty() == false)
					pago2.getImpuestosP().add(impsP);

				// The payment is appended only after all its children are built, so the order of
				// Pago elements follows the bean list.
				pagos20.getPago().add(pago2);
			}
		}

		BeanComplementoPagosTotales pto = objpagos.getPTotales();

		// Without a totals bean no Totales element is produced at all.
		if (pto != null) {
			Pagos.Totales tot = objectFactory.createPagosTotales();

			tot.setMontoTotalPagos(Utilerias.getDecimal(pto.getMontoTotalPagos()));
			tot.setTotalRetencionesIEPS(Utilerias.getDecimal(pto.getTotalRetencionesIEPS()));
			tot.setTotalRetencionesISR(Utilerias.getDecimal(pto.getTotalRetencionesISR()));
			// The IVA withholding total is written only if some payment had a retention and the
			// value is non-zero; compareTo ignores scale, so "0.00" counts as zero. For example,
			// 150.00 is emitted when one payment carries a retention but omitted when none do.
			if ((tieneret && Utilerias.getDecimal(pto.getTotalRetencionesIVA()).compareTo(BigDecimal.ZERO) != 0))
				tot.setTotalRetencionesIVA(Utilerias.getDecimal(pto.getTotalRetencionesIVA()));
			tot.setTotalTrasladosBaseIVA0(Utilerias.getDecimal(pto.getTotalTrasladosBaseIVA0()));
			tot.setTotalTrasladosBaseIVA16(Utilerias.getDecimal(pto.getTotalTrasladosBaseIVA16()));
			tot.setTotalTrasladosBaseIVA8(Utilerias.getDecimal(pto.getTotalTrasladosBaseIVA8()));
			tot.setTotalTrasladosBaseIVAExento(Utilerias.getDecimal(pto.getTotalTrasladosBaseIVAExento()));

			tot.setTotalTrasladosImpuestoIVA0(Utilerias.getDecimal(pto.getTotalTrasladosImpuestoIVA0()));
			tot.setTotalTrasladosImpuestoIVA16(Utilerias.getDecimal(pto.getTotalTrasladosImpuestoIVA16()));
			tot.setTotalTrasladosImpuestoIVA8(Utilerias.getDecimal(pto.getTotalTrasladosImpuestoIVA8()));

			pagos20.setTotales(tot);
		}

		// The schema location pairs the Pagos20 namespace with its public XSD so the serialized
		// root carries xsi:schemaLocation.
		Serializer serializer = new Serializer();
		serializer.setSchemaLocation(
				"http://www.sat.gob.mx/Pagos20 http://www.sat.gob.mx/sitio_internet/cfd/Pagos/Pagos20.xsd");
		return serializer.serialize(pagos20);
	}

}
