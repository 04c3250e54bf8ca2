/*
 * Builds a Macro from SAX events. The root element's attributes set its log id, retries and
 * interval, each CommandType text picks a Command subclass, and each parameter element's text
 * becomes a key/value CommandParam on the current command. State lives in per-element flags and
 * text buffers: startElement raises a flag, characters appends to the buffer of the first raised
 * flag, and endElement clears it and turns the trimmed text into a result. The command list
 * reaches the Macro only at endDocument, so getParsedData is complete only once parsing has
 * finished.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.XmlParser;

import com.bradabex.viggoandroidtvlauncher.lean_client.Object.APKInstallCommand;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.APKUninstallCommand;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.ChangeSystemLocaleCommand;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.ClearApplicationUserDataCommand;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.Command;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.CommandParam;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.DeleteApplicationCacheFilesCommand;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.DeleteFileCommand;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.DisablePackageCommand;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.DownloadAndInstallCommand;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.DownloadCommand;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.EnablePackageCommand;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.Macro;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.MoveFileCommand;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.RebootCommand;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.SendIntentCommand;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.UpdateBradabexPropertyCommand;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MacroParserHandler extends DefaultHandler {

    /**
     * Each flag is true only between its element's start and end tags. characters checks the flags
     * in a fixed order, so if two were raised at once, the earlier one in that chain would get the
     * text.
     */
    private boolean in_max_retries_tag = false;
    private boolean in_command_type_tag = false;
    private boolean in_command_params_tag = false;

    private boolean in_cmd_src_uri = false;
    private boolean in_cmd_dst_filename = false;
    private boolean in_cmd_apk_filename = false;
    private boolean in_cmd_pkg_name = false;
    private boolean in_cmd_lcl_name = false;
    private boolean in_cmd_action_name = false;
    private boolean in_cmd_action_type = false;
    private boolean in_cmd_extra_key = false;
    private boolean in_cmd_extra_value = false;
    private boolean in_cmd_extra_type = false;

    /**
     * Flags for the generic KEY, VALUE and JSON_EXTRAS parameters, whose element names match in
     * any letter case.
     */
    private boolean in_cmd_key = false;
    private boolean in_cmd_value = false;
    private boolean in_cmd_json_extras = false;

    /**
     * One text buffer per flag. All of them are replaced on every start tag, so a value must be
     * plain text: any text before a nested child element would be discarded.
     */
    private StringBuffer cmdTypeBuffer;
    private StringBuffer apkFileNameBuffer;
    private StringBuffer dstFileNameBuffer;
    private StringBuffer pkgNameBuffer;
    private StringBuffer srcUriBuffer;
    private StringBuffer lclNameBuffer;
    private StringBuffer actionNameBuffer;
    private StringBuffer actionTypeBuffer;
    private StringBuffer extraKeyBuffer;
    private StringBuffer extraValueBuffer;
    private StringBuffer extraTypeBuffer;

    private StringBuffer keyBuffer;
    private StringBuffer valueBuffer;
    private StringBuffer jsonExtrasBuffer;
    private StringBuffer maxRetriesBuffer;

    private Macro macro;
    /**
     * The command built from the most recent CommandType. Parameters attach to it, so within a
     * Command the CommandType must come before its parameter elements.
     */
    private Command command;
    private List<CommandParam> params;
    private List<Command> commands;
    /**
     * The numId of the enclosing Command element, read at its start tag and stamped on the command
     * once its CommandType closes.
     */
    private int cmdId;
    /**
     * Element and attribute names, compared case-sensitively.
     */
    private static final String MACRO = "Macro";
    private static final String COMMAND = "Command";
    private static final String LOG_ID = "LogId";
    private static final String MAX_RETRIES = "MaxRetries";
    private static final String INTERVAL = "Interval";
    private static final String COMMAND_TYPE = "CommandType";
    private static final String COMMAND_PARAMS = "CommandParams";
    private static final String NUM_ID = "numId";

    /**
     * Returns null before any parse. The Macro's command list is set only when endDocument runs.
     */
    public Macro getParsedData() {
        return macro;
    }

    // External entities are never loaded; they resolve to empty content.
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startDocument() throws SAXException {
        // A fresh Macro and command list are made for each document, so a reused handler does not
        // carry over commands from an earlier parse.
        macro = new Macro();
        params = new ArrayList<>();
        commands = new ArrayList<>();
    }

    @Override
    public void endDocument() throws SAXException {
        // Commands are handed over only here, so a parse that throws before the end leaves the
        // Macro without them.
        macro.setCommands(commands);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Resetting the buffers on every start tag keeps one element's text out of the next
        // element's value.
        cmdTypeBuffer = new StringBuffer();
        apkFileNameBuffer = new StringBuffer();
        dstFileNameBuffer = new StringBuffer();
        pkgNameBuffer = new StringBuffer();
        srcUriBuffer = new StringBuffer();
        lclNameBuffer = new StringBuffer();
        actionNameBuffer = new StringBuffer();
        actionTypeBuffer = new StringBuffer();
        extraKeyBuffer = new StringBuffer();
        extraValueBuffer = new StringBuffer();
        extraTypeBuffer = new StringBuffer();

        keyBuffer = new StringBuffer();
        valueBuffer = new StringBuffer();
        jsonExtrasBuffer = new StringBuffer();
        maxRetriesBuffer = new StringBuffer();

        if (qName.equals(MACRO)) {
            // The Macro root needs LogId, MaxRetries and Interval attributes. A missing one makes
            // getValue return null and trim throw, and a non-numeric one throws
            // NumberFormatException; either way the parse ends. Surrounding spaces are allowed,
            // e.g. MaxRetries=" 3 " gives 3. Interval is read as a long, the others as ints.
            int logId = Integer.parseInt(attributes.getValue(LOG_ID).trim());
            macro.setLogId(logId);
            int maxRetries = Integer.parseInt(attributes.getValue(MAX_RETRIES).trim());
            macro.setMaxRetries(maxRetries);
            long interval = Long.parseLong(attributes.getValue(INTERVAL).trim());
            macro.setInterval(interval);
        } else if (qName.equals(COMMAND)) {
            // Kept in a field because the Command object is not created until its CommandType
            // closes.
            cmdId = Integer.parseInt(attributes.getValue(NUM_ID).trim());
        } else if (qName.equals(COMMAND_TYPE)) {
            in_command_type_tag = true;
        } else if (qName.equals(COMMAND_PARAMS)) {
            in_command_params_tag = true;
        } else if (qName.equals("SRC_URI")) {
            in_cmd_src_uri = true;
        } else if (qName.equals("DST_FILENAME")) {
            in_cmd_dst_filename = true;
        } else if (qName.equals("APK_FILENAME")) {
            in_cmd_apk_filename = true;
        } else if (qName.equals("PKG_NAME")) {
            in_cmd_pkg_name = true;
        } else if (qName.equals("MAX_RETRIES")) {
            in_max_retries_tag = true;
        } else if (qName.equals("LCL_NAME")) {
            in_cmd_lcl_name = true;
        } else if (qName.equals("ACTION_NAME")) {
            in_cmd_action_name = true;
        } else if (qName.equals("ACTION_TYPE")) {
            in_cmd_action_type = true;
        } else if (qName.equals("EXTRA_KEY")) {
            in_cmd_extra_key = true;
        } else if (qName.equals("EXTRA_VALUE")) {
            in_cmd_extra_value = true;
        } else if (qName.equals("EXTRA_TYPE")) {
            in_cmd_extra_type = true;
        } else if (qName.equalsIgnoreCase("KEY")) {
            in_cmd_key = true;
        } else if (qName.equalsIgnoreCase("VALUE")) {
            in_cmd_value = true;
        } else if (qName.equalsIgnoreCase("JSON_EXTRAS")) {
            in_cmd_json_extras = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equals(COMMAND_TYPE)) {
            in_command_type_tag = false;
            // Type names match case-insensitively after trimming. For example, text " Reboot "
            // gives a RebootCommand whose command type is stored as "Reboot".
            String cType = cmdTypeBuffer.toString().trim();
            if (cType.equalsIgnoreCase("installapk")) {
                command = new APKInstallCommand();
            } else if (cType.equalsIgnoreCase("uninstallapk")) {
                command = new APKUninstallCommand();
            } else if (cType.equalsIgnoreCase("enablepackage")) {
                command = new EnablePackageCommand();
            } else if (cType.equalsIgnoreCase("disablepackage")) {
                command = new DisablePackageCommand();
            } else if (cType.equalsIgnoreCase("reboot")) {
                command = new RebootCommand();
            } else if (cType.equalsIgnoreCase("changelocale")) {
                command = new ChangeSystemLocaleCommand();
            } else if (cType.equalsIgnoreCase("clearapplicationuserdata")) {
                command = new ClearApplicationUserDataCommand();
            } else if (cType.equalsIgnoreCase("deleteapplicationcachefiles")) {
                command = new DeleteApplicationCacheFilesCommand();
            } else if (cType.equalsIgnoreCase("deletefile")) {
                command = new DeleteFileCommand();
            } else if (cType.equalsIgnoreCase("download")) {
                command = new DownloadCommand();
            } else if (cType.equalsIgnoreCase("downloadandinstall")) {
                command = new DownloadAndInstallCommand();
            } else if (cType.equalsIgnoreCase("movefile")) {
                command = new MoveFileCommand();
            } else if (cType.equalsIgnoreCase("sendintent")) {
                command = new SendIntentCommand();
            } else if (cType.equalsIgnoreCase("updateviggoproperty")) {
                command = new UpdateBradabexPropertyCommand();
            } else {
                // An unrecognised type still yields a command, an anonymous Command that keeps the
                // type string and collects parameters like any other.
                command = new Command() {};
            }
            // This is the numId from the enclosing Command start tag, which is why CommandType is
            // expected inside that Command.
            command.setNumId(cmdId);
            command.setCommandType(cType);
        } else if (qName.equals(COMMAND_PARAMS)) {
            in_command_params_tag = false;
        } else if (qName.equals(COMMAND)) {
            // Adds the command built from the latest CommandType, so each Command element is
            // expected to contain exactly one CommandType.
            commands.add(command);
        } else if (qName.equals("SRC_URI")) {
            in_cmd_src_uri = false;
            // DST_FILENAME, APK_FILENAME and PKG_NAME are lowercased as well as trimmed, so
            // "App.APK" becomes "app.apk". SRC_URI and the elements below keep their case.
            String value = srcUriBuffer.toString().trim();
            createCommandParam("SRC_URI", value);
        } else if (qName.equals("DST_FILENAME")) {
            in_cmd_dst_filename = false;
            String value = dstFileNameBuffer.toString().toLowerCase().trim();
            createCommandParam("DST_FILENAME", value);
        } else if (qName.equals("APK_FILENAME")) {
            in_cmd_apk_filename = false;
            String value = apkFileNameBuffer.toString().toLowerCase().trim();
            createCommandParam("APK_FILENAME", value);
        } else if (qName.equals("PKG_NAME")) {
            in_cmd_pkg_name = false;
            // For example, text " Com.Example.App " becomes the PKG_NAME value "com.example.app".
            String value = pkgNameBuffer.toString().toLowerCase().trim();
            createCommandParam("PKG_NAME", value);
        } else if (qName.equals("MAX_RETRIES")) {
            in_max_retries_tag = false;
            // This command-level MAX_RETRIES is stored as a text parameter with no number check,
            // separate from the Macro's MaxRetries attribute.
            String value = maxRetriesBuffer.toString().trim();
            createCommandParam("MAX_RETRIES", value);
        } else if (qName.equals("LCL_NAME")) {
            in_cmd_lcl_name = false;
            String value = lclNameBuffer.toString().trim();
            createCommandParam("LCL_NAME", value);
        } else if (qName.equals("ACTION_NAME")) {
            in_cmd_action_name = false;
            String value = actionNameBuffer.toString().trim();
            createCommandParam("ACTION_NAME", value);
        } else if (qName.equals("ACTION_TYPE")) {
            in_cmd_action_type = false;
            String value = actionTypeBuffer.toString().trim();
            createCommandParam("ACTION_TYPE", value);
        } else if (qName.equals("EXTRA_KEY")) {
            in_cmd_extra_key = false;
            String value = extraKeyBuffer.toString().trim();
            createCommandParam("EXTRA_KEY", value);
        } else if (qName.equals("EXTRA_VALUE")) {
            in_cmd_extra_value = false;
            String value = extraValueBuffer.toString().trim();
            createCommandParam("EXTRA_VALUE", value);
        } else if (qName.equals("EXTRA_TYPE")) {
            in_cmd_extra_type = false;
            String value = extraTypeBuffer.toString().trim();
            createCommandParam("EXTRA_TYPE", value);
        } else if (qName.equalsIgnoreCase("KEY")) {
            in_cmd_key = false;
            String value = keyBuffer.toString().trim();
            // The parameter key is always the upper-case name, whatever case the element used, so
            // <key> also produces key "KEY".
            createCommandParam("KEY", value);
        } else if (qName.equalsIgnoreCase("VALUE")) {
            in_cmd_value = false;
            String value = valueBuffer.toString().trim();
            createCommandParam("VALUE", value);
        } else if (qName.equalsIgnoreCase("JSON_EXTRAS")) {
            in_cmd_json_extras = false;
            String value = jsonExtrasBuffer.toString().trim();
            createCommandParam("JSON_EXTRAS", value);
        }
    }

    /**
     * Attaches a key/value pair to the current command. A parameter element seen before any
     * CommandType would find command null and throw, which ends the parse.
     */
    private void createCommandParam(String key, String value) {
        CommandParam commandParam = new CommandParam();
        commandParam.setKey(key);
        commandParam.setValue(value);
        command.addCommandParams(commandParam);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one element's text over several calls, so text is appended rather than
        // assigned. Text outside every flagged element, such as whitespace between tags, is
        // dropped.
        if (in_command_type_tag) {
            cmdTypeBuffer.append(ch, start, length);
        } else if (in_cmd_src_uri) {
            srcUriBuffer.append(ch, start, length);
        } else if (in_cmd_dst_filename) {
            dstFileNameBuffer.append(ch, start, length);
        } else if (in_cmd_apk_filename) {
            apkFileNameBuffer.append(ch, start, length);
        } else if (in_cmd_pkg_name) {
            pkgNameBuffer.append(ch, start, length);
        } else if (in_max_retries_tag) {
            maxRetriesBuffer.append(ch, start, length);
        } else if (in_cmd_lcl_name) {
            lclNameBuffer.append(ch, start, length);
        } else if (in_cmd_action_name) {
            actionNameBuffer.append(ch, start, length);
        } else if (in_cmd_action_type) {
            actionTypeBuffer.append(ch, start, length);
        } else if (in_cmd_extra_key) {
            extraKeyBuffer.append(ch, start, length);
        } else if (in_cmd_extra_value) {
            extraValueBuffer.append(ch, start, length);
        } else if (in_cmd_extra_type) {
            extraTypeBuffer.append(ch, start, length);
        } else if (in_cmd_key) {
            keyBuffer.append(ch, start, length);
        } else if (in_cmd_value) {
            valueBuffer.append(ch, start, length);
        } else if (in_cmd_json_extras) {
            jsonExtrasBuffer.append(ch, start, length);
        }
    }

}
