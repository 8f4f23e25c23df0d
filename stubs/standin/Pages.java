/*
 * Part of the stand-in for the SDK's own servers (see StandInServer): the plain HTML of the activity
 * web pages. Their scripts talk to the SDK through the page bridges the SDK installs:
 * window.sdkweb.postMessage(JSON.stringify({funcname: ..., ...}), "onAnswer") and
 * window.unityweb.postMessage(JSON.stringify({funcname: ..., data: {...}}), "onAnswer"); the SDK
 * answers by calling onAnswer(text).
 */
package standin;

final class Pages {

    private Pages() {
    }

    private static final String SCRIPT = ""
            + "<script>\n"
            + "function onAnswer(text) { document.getElementById('answer').textContent = text; }\n"
            + "function sdk(message) {\n"
            + "  if (window.sdkweb) { window.sdkweb.postMessage(JSON.stringify(message), 'onAnswer'); }\n"
            + "  else { onAnswer('no sdkweb bridge'); }\n"
            + "}\n"
            + "function game(funcname, data) {\n"
            + "  if (window.unityweb) { window.unityweb.postMessage(JSON.stringify({funcname: funcname, data: data}), 'onAnswer'); }\n"
            + "  else { onAnswer('no unityweb bridge'); }\n"
            + "}\n"
            + "</script>\n";

    static String activity(String base, String type, String uid, String serverId, String roleId, String level, String appId) {
        String title = type.isEmpty() ? "Activity" : type;
        return head(title)
                + "<h1>" + esc(title) + "</h1>\n"
                + "<p>Player " + esc(uid) + ", role " + esc(roleId) + " (level " + esc(level) + ") on server "
                + esc(serverId) + ".</p>\n"
                + "<button onclick=\"sdk({funcname:'getUserMes'})\">Who am I</button>\n"
                + "<button onclick=\"game('getProductList', {products:['gift." + jsEsc(type) + "']})\">Prices</button>\n"
                + "<button onclick=\"game('gameAddCash', {productId:'gift." + jsEsc(type) + "', orderId:'act-' + Date.now(),"
                + " roleId:'" + jsEsc(roleId) + "', serviceId:'" + jsEsc(serverId) + "', paySuccessUrl:'', extraInfo:'"
                + jsEsc(type) + "'})\">Buy the gift</button>\n"
                + "<button onclick=\"sdk({funcname:'uploadImgPicker', url:'" + jsEsc(base) + "/upload-image',"
                + " fieldName:'image', signKey:'" + jsEsc(appId) + "', appId:'" + jsEsc(appId) + "',"
                + " params:'uid=" + jsEsc(uid) + "', maxWidth:'800', maxHeight:'800', quality:'80'})\">Upload a picture</button>\n"
                + "<button onclick=\"sdk({funcname:'close'})\">Close</button>\n"
                + "<pre id=\"answer\"></pre>\n"
                + SCRIPT + "</body></html>\n";
    }

    static String survey(String base, String uid, String serverId, String roleId, String appId, int answersSoFar) {
        return head("Survey")
                + "<h1>Survey</h1>\n"
                + "<p>" + answersSoFar + " players answered so far.</p>\n"
                + "<p>How do you like the game?</p>\n"
                + "<select id=\"score\"><option>5</option><option>4</option><option>3</option><option>2</option>"
                + "<option>1</option></select>\n"
                + "<input id=\"comment\" placeholder=\"Comment\">\n"
                + "<button onclick=\"sdk({funcname:'ajax', key:'" + jsEsc(appId) + "', url:'" + jsEsc(base)
                + "/pages/api/answer', method:'POST', params:'uid=" + jsEsc(uid) + "&serverId=" + jsEsc(serverId)
                + "&roleId=" + jsEsc(roleId) + "&score=' + document.getElementById('score').value"
                + " + '&comment=' + encodeURIComponent(document.getElementById('comment').value)})\">Send</button>\n"
                + "<button onclick=\"sdk({funcname:'close'})\">Close</button>\n"
                + "<pre id=\"answer\"></pre>\n"
                + SCRIPT + "</body></html>\n";
    }

    static String text(String name, String base) {
        String title = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        return head(title)
                + "<h1>" + esc(title) + "</h1>\n"
                + "<p>This is the game's " + esc(name) + " page, served by the stand-in server at " + esc(base) + ".</p>\n"
                + "</body></html>\n";
    }

    private static String head(String title) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body>\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String jsEsc(String s) {
        return esc(s.replace("\\", "\\\\").replace("'", "\\'"));
    }
}
