/*
 * Reads and writes the reply to a signature check: an error text, a correct flag, the user and the
 * defaults. correct is set from the error text. Only when it is true are usuario read from
 * respuesta and defaults from the whole reply. toJSON builds the same shape back, with respuesta
 * present only when error is null.
 */
package jq.catalogo.entities;

import jq.catalogo.service.Varios;

import org.json.simple.JSONObject;

public class GetCheckFirmaResponse {
	
	private boolean correct;
	private String error;
	private Usuario usuario;
	private GetDefaultsResponse defaults;
	
	public GetCheckFirmaResponse parseFromJSON(JSONObject obj) {
		try {
			this.error = (String) obj.get("error");
			// An empty error string counts as success; for example, "" gives correct true.
			this.correct = this.error==null || this.error.isEmpty();
			
			if(this.correct) {
				
				Object respuestaObj = obj.get("respuesta");
				JSONObject respuesta = Varios.toJSONObject(respuestaObj);
				respuestaObj = respuesta.get("usuario");
				JSONObject objTmp = Varios.toJSONObject(respuestaObj);
				
				this.usuario = new Usuario().parseFromJSON(objTmp);
				// Gets the whole reply object, not respuesta.
				this.defaults =  new GetDefaultsResponse().parseFromJSON(obj);

			}
			
		}catch (Exception e) {
			// The exception is not printed; only its message is kept. correct keeps whatever value
			// it had when the exception hit.
			this.error = "Exception "+e.getMessage();
		}
		
		return this;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJSON() {
		
		JSONObject res = new JSONObject();
		JSONObject respuesta = null;
		// Here only a null error counts as success, so an empty error string sends respuesta as
		// null. usuario and defaults must be non-null on this path.
		if(this.error == null) {
			respuesta  = new JSONObject();
			respuesta.put("usuario", usuario.toJSON(false));
			// The defaults' own keys go beside usuario, where parseFromJSON reads them.
			respuesta.putAll(defaults.toJSON(false));
		}
		res.put("error", this.error);
		res.put("respuesta", respuesta);
		
		return res;
	}

	public GetDefaultsResponse getDefaults() {
		return defaults;
	}

	public void setDefaults(GetDefaultsResponse defaults) {
		this.defaults = defaults;
	}
}
