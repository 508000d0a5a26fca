/*
 * Serves a JSON array of maps as JasperReports rows: next advances a cursor and getFieldValue
 * reads the current map under the field's name.
 */
package reportes;

import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.json.simple.JSONArray;

public class ConsultaDatasourceJSONArray implements JRDataSource
{
	private JSONArray lista = new JSONArray();
	/**
	 * Starts at -1 so the first next call reads row 0; an empty list makes next return false at
	 * once.
	 */
	private int indiceParticipanteActual = -1;

	public ConsultaDatasourceJSONArray(JSONArray tabla) {
		this.setParticipantes(tabla);
	}

	public Object getFieldValue(JRField jrf) throws JRException {
		return ((Map) lista.get(indiceParticipanteActual)).get(jrf.getName());
	}

	public boolean next() throws JRException {
		if (++indiceParticipanteActual < lista.size())
		{
			return true;
		}
		return false;
	}

	public void addParticipante(Map<String, Object> objeto)
	{
		lista.add(objeto);
	}

	public void setParticipantes(JSONArray tabla)
	{
		this.lista = tabla;
	}
}
