/*
 * Stand-in for the app's own backend, which can't be had: the settings part. user/updateconfig
 * keeps the switches and choices of a user's config (client/init hands them back under
 * "userconfigs"), settings/headimages lists the preset header images this server holds, and
 * client/log keeps the error logs the app uploads. The newest version that client/init names is set
 * by the test control StubServer.releaseVersion.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer.ApiError;

final class SettingsEndpoints {

    /** The preset header images: one solid colour each. */
    private static final Color[] HEAD_IMAGE_COLORS = {new Color(0x3F51B5), new Color(0x009688), new Color(0xFF7043), new Color(0x8D6E63)};

    private SettingsEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // v: JSON of the config keys to set. An uploaded header image (a key this server keeps)
        // is stored as its URL on the file host. The reply is the user's whole config.
        server.route("user/updateconfig", call -> {
            Store.User user = Endpoints.user(store, call);
            JsonObject v;
            try {
                v = JsonParser.parseString(call.need("v")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(400, "参数格式错误：v");
            }
            for (Map.Entry<String, JsonElement> entry : v.entrySet()) {
                JsonElement value = entry.getValue();
                if (entry.getKey().equals("headerimg") && value.isJsonPrimitive() && store.files.containsKey(value.getAsString())) {
                    user.configs.addProperty("headerimg", fileHost(store) + value.getAsString());
                } else {
                    user.configs.add(entry.getKey(), value);
                }
            }
            return user.configs.deepCopy();
        });

        server.route("settings/headimages", call -> {
            JsonArray list = new JsonArray();
            for (int i = 0; i < HEAD_IMAGE_COLORS.length; i++) {
                String key = "headimages/preset-" + (i + 1) + ".png";
                if (!store.files.containsKey(key)) store.files.put(key, solidPng(HEAD_IMAGE_COLORS[i]));
                list.add(fileHost(store) + key);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        // did: the kind of log (e.g. "AndroidCrashError"), v: the log text, uid when logged in.
        server.route("client/log", call -> {
            Store.ErrorLog log = new Store.ErrorLog();
            log.uid = call.param("uid");
            log.did = call.need("did");
            log.v = call.need("v");
            log.time = Store.now();
            store.errorLogs.add(log);
            return new JsonObject();
        });
    }

    private static String fileHost(Store store) {
        return store.configs.get("bill_image_host").getAsString();
    }

    private static byte[] solidPng(Color color) {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
