/*
 * A stand-in for the analysis server (the app's API server), which can't be had.
 * It serves the six endpoints of ApiServerService over HTTP on this machine, at the host and port
 * of the app's api_server_url setting (src/main/res/values/settings.xml) or of a base URL given,
 * and computes every answer from the request:
 * - /api/start, /api/user: success when phone_id is present, else 422.
 * - /api/analyze (base64 "voice"; errors are 400 with success false and error_code, which
 *   AnalyzeApiServer reads from the error body):
 *   no voice -> ParameterError; fewer than MIN_CRY_VOICE_BYTES bytes -> NotCryVoice;
 *   every byte the same value (silence, a blank file) -> CanNotAnalyze;
 *   otherwise 200 with a new voice_id, is_crying true and one prediction per feeling label,
 *   scored by the share of the voice's bytes in that label's fifth of the byte values 0..255
 *   (so the scores add up to 1), highest first.
 * - /api/analyze/correct: success for a voice_id issued by this server and a known label_id,
 *   else 400.
 * - /api/receipt, /api/receipt/info: always 400 with success false; purchase verification stays
 *   in force, so no purchase is ever granted.
 * It keeps the bodies it received, so a test can see what the app sent (received(path)).
 * Run: java ... jp.garrivan.cryanalyzer.stub.ApiStandInServer [baseUrl]
 */
package jp.garrivan.cryanalyzer.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.garrivan.cryanalyzer.model.json.AnalyzeJson;
import jp.garrivan.cryanalyzer.model.json.AnalyzeResponseJson;
import jp.garrivan.cryanalyzer.model.json.CorrectJson;
import jp.garrivan.cryanalyzer.model.json.CorrectResponseJson;
import jp.garrivan.cryanalyzer.model.json.PredictionJson;
import jp.garrivan.cryanalyzer.model.json.ReceiptResponseJson;
import jp.garrivan.cryanalyzer.model.json.StartJson;
import jp.garrivan.cryanalyzer.model.json.StartResponseJson;
import jp.garrivan.cryanalyzer.model.json.UserJson;
import jp.garrivan.cryanalyzer.model.json.UserResponseJson;
import jp.garrivan.cryanalyzer.utility.helper.GsonHelper;

public final class ApiStandInServer {
	/** A voice shorter than one second of the app's recording (AAC at 256 kbit/s: 32,000 bytes) is not a cry. */
	public static final int MIN_CRY_VOICE_BYTES = 32000;

	/** Feeling's codes other than None: Hungry 1, Sleepy 2, Uncomfortable 3, Angry 4, Boring 5. */
	private static final int[] LABEL_IDS = {1, 2, 3, 4, 5};

	private final HttpServer server;
	private final Gson gson = GsonHelper.createGson();
	private final AtomicLong lastVoiceId = new AtomicLong();
	private final Set<Long> issuedVoiceIds = ConcurrentHashMap.newKeySet();
	private final List<Map.Entry<String, String>> received = new CopyOnWriteArrayList<>();

	/** An HTTP status and the object sent as its JSON body. */
	private record Answer(int status, Object json) {}

	/**
	 * @param baseUrl the API base URL, e.g. the app's api_server_url setting; the server listens at its host and port
	 */
	public ApiStandInServer(String baseUrl) throws IOException {
		URI uri = URI.create(baseUrl);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		// The longest matching path wins, so /api/analyze does not take /api/analyze/correct.
		handle("/api/start", body -> start(gson.fromJson(body, StartJson.class)));
		handle("/api/user", body -> user(gson.fromJson(body, UserJson.class)));
		handle("/api/analyze", body -> analyze(gson.fromJson(body, AnalyzeJson.class)));
		handle("/api/analyze/correct", body -> correct(gson.fromJson(body, CorrectJson.class)));
		handle("/api/receipt", body -> refuseReceipt());
		handle("/api/receipt/info", body -> refuseReceipt());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The request bodies received at the path, oldest first. */
	public List<String> received(String path) {
		return received.stream().filter(entry -> entry.getKey().equals(path)).map(Map.Entry::getValue).toList();
	}

	private void handle(String path, Function<String, Answer> endpoint) {
		server.createContext(path, exchange -> {
			Answer answer;
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			received.add(Map.entry(path, body));
			try {
				answer = endpoint.apply(body);
			} catch (RuntimeException e) {
				JsonObject error = new JsonObject();
				error.addProperty("success", false);
				error.addProperty("message", e.toString());
				answer = new Answer(500, error);
			}
			send(exchange, answer);
		});
	}

	private void send(HttpExchange exchange, Answer answer) throws IOException {
		byte[] bytes = gson.toJson(answer.json()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer.status(), bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Answer start(StartJson request) {
		StartResponseJson response = new StartResponseJson();
		if (isEmpty(request.getPhoneId())) {
			response.setSuccess(false);
			response.setMessage("phone_id is required");
			return new Answer(422, response);
		}
		response.setSuccess(true);
		response.setMessage("start_count " + request.getStartCount());
		return new Answer(200, response);
	}

	private Answer user(UserJson request) {
		UserResponseJson response = new UserResponseJson();
		if (isEmpty(request.getPhoneId())) {
			response.setSuccess(false);
			response.setMessage("phone_id is required");
			return new Answer(422, response);
		}
		response.setSuccess(true);
		response.setMessage("user " + request.getPhoneId());
		return new Answer(200, response);
	}

	private Answer analyze(AnalyzeJson request) {
		if (isEmpty(request.getVoice())) {
			return analyzeError(AnalyzeResponseJson.ErrorCode.ParameterError);
		}
		byte[] voice = Base64.getMimeDecoder().decode(request.getVoice());
		if (voice.length < MIN_CRY_VOICE_BYTES) {
			return analyzeError(AnalyzeResponseJson.ErrorCode.NotCryVoice);
		}

		boolean oneValue = true;
		for (byte b : voice) {
			oneValue &= (b == voice[0]);
		}
		if (oneValue) {
			return analyzeError(AnalyzeResponseJson.ErrorCode.CanNotAnalyze);
		}

		// Histogram of the byte values in as many equal ranges as there are labels.
		int[] counts = new int[LABEL_IDS.length];
		for (byte b : voice) {
			counts[(b & 0xFF) * LABEL_IDS.length / 256]++;
		}

		List<PredictionJson> predictions = new ArrayList<>();
		for (int i = 0; i < LABEL_IDS.length; i++) {
			PredictionJson prediction = new PredictionJson();
			prediction.setLabelId(LABEL_IDS[i]);
			prediction.setScore((double) counts[i] / voice.length);
			predictions.add(prediction);
		}
		predictions.sort(Comparator.comparing(PredictionJson::getScore).reversed());

		AnalyzeResponseJson response = new AnalyzeResponseJson();
		response.setSuccess(true);
		response.setVoiceId(lastVoiceId.incrementAndGet());
		response.setIsCrying(true);
		response.setPredictions(predictions);
		issuedVoiceIds.add(response.getVoiceId());
		return new Answer(200, response);
	}

	private Answer analyzeError(AnalyzeResponseJson.ErrorCode errorCode) {
		AnalyzeResponseJson response = new AnalyzeResponseJson();
		response.setSuccess(false);
		response.setErrorCode(errorCode.getValue());
		return new Answer(400, response);
	}

	private Answer correct(CorrectJson request) {
		CorrectResponseJson response = new CorrectResponseJson();
		boolean knownLabel = false;
		for (int labelId : LABEL_IDS) {
			knownLabel |= Integer.valueOf(labelId).equals(request.getLabelId());
		}
		if (!issuedVoiceIds.contains(request.getVoiceId()) || !knownLabel) {
			response.setSuccess(false);
			response.setMessage("unknown voice_id " + request.getVoiceId() + " or label_id " + request.getLabelId());
			return new Answer(400, response);
		}
		response.setSuccess(true);
		response.setMessage("corrected " + request.getVoiceId() + " to " + request.getLabelId());
		return new Answer(200, response);
	}

	private Answer refuseReceipt() {
		ReceiptResponseJson response = new ReceiptResponseJson();
		response.setSuccess(false);
		response.setMessage("purchase not verified");
		return new Answer(400, response);
	}

	private static boolean isEmpty(String value) {
		return null == value || value.isEmpty();
	}

	/**
	 * Starts the stand-in at the given base URL, or at the api_server_url setting read from
	 * src/main/res/values/settings.xml (run from the repository root).
	 */
	public static void main(String[] args) throws IOException {
		String baseUrl;
		if (args.length > 0) {
			baseUrl = args[0];
		} else {
			String settings = Files.readString(Paths.get("src/main/res/values/settings.xml"));
			Matcher matcher = Pattern.compile("name=\"api_server_url\"[^>]*>([^<]+)<").matcher(settings);
			if (!matcher.find()) {
				throw new IllegalStateException("api_server_url not found in settings.xml");
			}
			baseUrl = matcher.group(1).trim();
		}
		new ApiStandInServer(baseUrl).start();
		System.out.println("API stand-in listening at " + baseUrl);
	}
}
