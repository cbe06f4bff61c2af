package host;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.beltelio.xcp.message.Message;
import jp.co.beltelio.xcp.message.jni.NativeMessage;

/**
 * Stand-in for the host's message queue behind the native library "message": the console line
 * "msg TOPIC BODY [KEY=VALUE ...]" queues a message, and JniMessageQueue.nativePoll takes it.
 */
public final class Messages {

	private static final LinkedBlockingQueue queue = new LinkedBlockingQueue();

	static {
		Console.on("msg", args -> {
			String[] words = args.split("\\s+");
			StringBuilder properties = new StringBuilder();
			for (int i = 2; i < words.length; i++) {
				properties.append(words[i]).append('\n');
			}
			queue.add(new NativeMessage(words[0], words.length > 1 ? words[1] : null, properties.toString()));
		});
	}

	private Messages() {
	}

	/** The next message, or null where none came within the timeout (in seconds). */
	public static Message poll(int timeout) throws InterruptedException {
		return (Message)queue.poll(timeout, TimeUnit.SECONDS);
	}
}
