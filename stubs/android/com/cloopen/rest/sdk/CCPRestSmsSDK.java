// Stand-in for the cloopen SMS REST SDK (an SMS gateway server that can't be had here): the called members only.
// sendTemplateSMS delivers the message to a local outbox file (system property "ccp.outbox", by default
// ccp-outbox.txt in java.io.tmpdir), one line a message: "<to> <templateId> <data,...>".
package com.cloopen.rest.sdk;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

public class CCPRestSmsSDK {
	private String server;
	private String account;
	private String appId;

	public void init(String serverIP, String serverPort) {
		server = serverIP + ":" + serverPort;
	}

	public void setAccount(String accountSid, String accountToken) {
		account = accountSid;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public static String outboxPath() {
		return System.getProperty("ccp.outbox", System.getProperty("java.io.tmpdir") + "/ccp-outbox.txt");
	}

	/** Answers statusCode "000000" once the message is in the outbox, "172001" when it could not be written. */
	public HashMap<String, Object> sendTemplateSMS(String to, String templateId, String[] datas) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		if (server == null || account == null || appId == null) {
			result.put("statusCode", "111000");
			return result;
		}
		try (Writer out = new FileWriter(outboxPath(), true)) {
			out.write(to + " " + templateId + " " + String.join(",", datas) + "\n");
			result.put("statusCode", "000000");
		} catch (IOException e) {
			result.put("statusCode", "172001");
		}
		return result;
	}
}
