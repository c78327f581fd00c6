/*
 * Swing table model over an array of string rows under three fixed headers. It starts with one row
 * whose cells are all null. setRow and removeRow swap in a new array, then call notify and
 * fireTableDataChanged. Both are synchronized, which notify requires because the caller must hold
 * the model's monitor.
 */
package mx.com.telnomex.kernel.gui;

import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModeloDatos extends AbstractTableModel {

    private String[] columnNames = {"Tipo de documento", "Serie", "Folio"};
    private String[][] datos = new String[1][columnNames.length];
    private static Logger log = LogManager.getLogger();

    public ModeloDatos() {
    }

    @Override
    public int getRowCount() {
        return datos.length;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return datos[rowIndex][columnIndex];
    }

    @Override
    public void setValueAt(Object valor, int fila, int col) {
        // Values must be Strings or null; any other type throws ClassCastException.
        datos[fila][col] = (String) valor;
        fireTableDataChanged();
    }

    @Override
    public boolean isCellEditable(int fila, int col) {
        return true;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    /**
     * Appends by copying the array one slot longer; the row array is stored as given.
     */
    public synchronized void setRow(String[] row) {
        int N = datos.length;
        datos = Arrays.copyOf(datos, N + 1);
        datos[N] = row;
        notify();
        fireTableDataChanged();
    }

    public synchronized void removeRow(String[] row) {

        int N = datos.length;
        int j = 0;
        // Sized for exactly one matching row. Rows are matched by content with Arrays.equals, and
        // kept rows are moved over without being copied. With no matching row the table stays as
        // it is.
        String[][] nuevosDatos = new String[Math.max(N - 1, 0)][columnNames.length];
        // With no match, the last kept row overflows the shorter array. That exception is logged
        // and j ends at N, so the table is left unchanged. Example: N=3 and no match, so the write
        // at i=2 fails.
        for (int i = 0; i < N; i++) {
            if (!Arrays.equals(datos[i], row)) {
                try {
                    nuevosDatos[j] = datos[i];
                } catch (ArrayIndexOutOfBoundsException ex) {
                    log.error("J:" + j + " i:" + i + ex.getMessage());
                }
                j++;
            }
        }

        if (j < N) {
            datos = nuevosDatos;
        }
        notify();
        fireTableDataChanged();
    }
}
