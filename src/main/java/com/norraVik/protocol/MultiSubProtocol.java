/*
 * Base for commands whose body starts with a sub-command byte. Plain send and sendWithIdentity are
 * refused with a logged error and false. Callers use sendWithSub or sendWithSubAndIdentity
 * instead: these get a buffer from beforeSend, write the sub-command, let packBody add the body
 * and call afterSend only when packBody returns true.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.WriteBuffer;

abstract public class MultiSubProtocol extends ProtocolBase {

	protected MultiSubProtocol(int cmd, CoService coService) {
		super(cmd, coService);
	}
	
	@Override
	public boolean send() {
		Logger2.error( "多子协议使用send发送需要加上子协议号");
		return false;
	}
	
	@Override
	public boolean sendWithIdentity(int sn) {
		Logger2.error( "多子协议使用send发送需要加上子协议号");
		return false;
	}

	@Override
	public boolean onSend(WriteBuffer buf) {
		return false;
	}
	
	protected abstract boolean packBody(int subCmd, WriteBuffer buf);

	public void sendWithSub(int subCmd) {
		sendWithSubAndIdentity(subCmd, 0);
	}
	
	public void sendWithSubAndIdentity(int subCmd, int sn) {
		WriteBuffer buf = null;
		try {
			buf = beforeSend(sn);
		}catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		
		// A null buffer shuts the service down with code 6, including one left null by a caught
		// linkage or initializer error.
		if (buf == null) {
			m_service.shutdownService(6);
			return;
		}
		
		// Only the low 8 bits of subCmd are written.
		buf.writeByte((byte)subCmd);
		if (packBody(subCmd, buf)) {
			afterSend(buf);
		}
	}
}
