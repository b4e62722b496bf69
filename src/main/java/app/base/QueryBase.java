/*
 * Defines an abstract query type together with a set of static helpers that do not depend on any
 * instance. Subclasses supply the logger, operation name, parameter lookup, binding and execution.
 * The base class routes both logging calls through getLogger(), builds an SqlStatement from the
 * "sql" and "arguments" parameters, and prints those values in toString when kind is 9. The static
 * helpers freeze ListBuilder results, check for null, build keys and datastore file paths, and
 * read list layout style attributes. They also interleave strings, format %s templates leniently,
 * locate a little-endian metadata table inside a mapped binary buffer, and build Russian push
 * texts for shared-wallet events.
 */
package app.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import kotlin.Result.Failure;

import builders.ListBuilder;

import app.audio.SharedPushText;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import flatbuffer.MetadataTable;

import recyclerview.StyleAttributes;
import recyclerview.WalletStyleable;

import sql.SqlStatement;

import kotlin.jvm.functions.Function1;

import kotlin.text.StringsKt;

/**
 * Instances differ by the kind number fixed at construction; only toString reads it here, and
 * everything else comes from the abstract members.
 */
public abstract class QueryBase implements QueryLog {
    /**
     * Set once in the constructor; the value 9 switches toString to the operation, sql and
     * arguments form.
     */
    public final int kind;

    public QueryBase(int i) {
        this.kind = i;
    }

    /**
     * Freezes the builder in place: checkMutable runs before readOnly is set, so a builder that is
     * already frozen is handled by checkMutable rather than being frozen again.
     */
    public static ListBuilder markDone(ListBuilder resultSet) {
        resultSet.checkMutable();
        resultSet.readOnly = true;
        // An empty result is swapped for the shared ListBuilder.EMPTY; only non-empty results are
        // returned as the frozen instance.
        if (resultSet.size > 0) {
            return resultSet;
        }
        return ListBuilder.EMPTY;
    }

    public static void checkNotNull(Object obj, String errorMessageTemplate) {
        // Non-null values pass with no effect; null throws through QueryChecks.reportNull.
        if (obj == null) {
            QueryChecks.reportNull(errorMessageTemplate);
        }
    }

    /**
     * Returns false rather than propagating when File.exists throws, for example a
     * SecurityException.
     */
    public static final boolean safeExists(File file) {
        Object result;
        try {
            result = file.exists();
        } catch (Throwable e) {
            result = new Failure(e);
        }
        // A Failure means exists() threw, so the answer is false; otherwise the boxed result of
        // exists() is returned.
        return (Boolean) (result instanceof Failure ? Boolean.FALSE : result);
    }

    /**
     * Builds "str:version", where version is the second colon-separated field of versioned parsed
     * as a long; e.g. ("user", "v:42") gives "user:42", and a null str is treated as "".
     */
    public static final String makeVersionedKey(String str, String versioned) {
        Object version = "";
        StringBuilder sb = new StringBuilder();
        if (str == null) {
            str = "";
        }
        sb.append(str);
        sb.append(':');
        // With versioned null nothing is appended after the colon; with "5" the split has one
        // element, so part is null and the key ends in ":0".
        if (versioned != null) {
            List list = StringsKt.split(versioned, new String[]{":"}, false, 0);
            // Only index 1 is used, so "a:3:9" yields 3; a non-numeric field such as "a:x" makes
            // Long.parseLong throw NumberFormatException.
            String part = (String) (1 < list.size() ? list.get(1) : null);
            version = part != null ? Long.parseLong(part) : 0L;
        }
        sb.append(version);
        return sb.toString();
    }

    public static final File getDataStoreFile(Context context, String str) {
        // Dereferences context so a null context fails with NullPointerException before
        // getFilesDir is called.
        context.getClass();
        File fs = context.getFilesDir();
        // e.g. str "settings" gives <filesDir>/datastore/settings.preferences_pb; str is not
        // checked, so a null str becomes the literal text "null" in the name.
        return new File(fs.getPath() + "/datastore/" + str + ".preferences_pb");
    }

    /**
     * Reads four attributes by index from WalletStyleable.attrs; when an attribute is absent,
     * orientation and spanCount fall back to 1 and both booleans to false.
     */
    public static StyleAttributes readStyle(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        StyleAttributes attributes = new StyleAttributes();
        TypedArray array = context.obtainStyledAttributes(attributeSet, WalletStyleable.attrs, defStyleAttr, defStyleRes);
        attributes.orientation = array.getInt(0, 1);
        attributes.spanCount = array.getInt(10, 1);
        attributes.reverseLayout = array.getBoolean(9, false);
        attributes.stackFromEnd = array.getBoolean(11, false);
        // The TypedArray is recycled only after every value has been copied out, because it must
        // not be read after recycling.
        array.recycle();
        return attributes;
    }

    public static List singletonOf(Object element) {
        List<Object> singletonList = Collections.singletonList(element);
        // Called only for its null check on the returned list.
        singletonList.getClass();
        return singletonList;
    }

    /**
     * Alternates characters, starting with str; str must be the same length as other or exactly
     * one longer, e.g. ("ace", "bd") gives "abcde" and ("ab", "cd") gives "acbd".
     */
    public static String interleave(String str, String other) {
        int i = 0;
        // l is the length difference; e.g. ("a", "abc") gives l = -2 and ("abcd", "a") gives l =
        // 3, and both are rejected.
        int l = str.length() - other.length();
        if (0 <= l && l < 2) {
            StringBuilder sb = new StringBuilder(other.length() + str.length());
            int length = str.length();
            int next = 0;
            // Steps through str once; other is read at the same index only while it still has
            // characters, which covers the one-longer str case.
            while (i < length) {
                sb.append(str.charAt(i));
                if (other.length() > next) {
                    sb.append(other.charAt(next));
                }
                next++;
                i = next;
            }
            return sb.toString();
        }
        // If QueryChecks.reportInvalid returns instead of throwing, the caller receives null.
        QueryChecks.reportInvalid("Invalid input received");
        return null;
    }

    /**
     * Walks a big-endian directory of tagged records to find a table, then reads that table's
     * sub-entry list to find a little-endian root table. The result is returned as a MetadataTable
     * sharing the duplicated buffer; every failure to find either tag ends in IOException.
     */
    public static MetadataTable readTableMetadata(MappedByteBuffer mappedByteBuffer) throws IOException {
        long offset;
        // The duplicate has its own position and byte order, so the caller's mapped buffer is
        // neither moved nor switched to little-endian.
        ByteBuffer buffer = mappedByteBuffer.duplicate();
        buffer.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buffer).position(buffer.position() + 4);
        // Masking reads the 16-bit count as unsigned, so a stored value of 65535 stays 65535
        // instead of -1 and is rejected by the 100 limit.
        int tableCount = buffer.getShort() & 65535;
        // The cap of 100 keeps the record scan from running over a corrupt or unrelated header.
        if (tableCount <= 100) {
            ((Buffer) buffer).position(buffer.position() + 6);
            int index = 0;
            while (true) {
                if (index >= tableCount) {
                    offset = -1;
                    break;
                }
                // Each directory record is 16 bytes: tag, 4 skipped bytes, an unsigned offset and
                // 4 more skipped bytes; offset stays -1 only when no record matches.
                int tag = buffer.getInt();
                ((Buffer) buffer).position(buffer.position() + 4);
                offset = buffer.getInt() & 4294967295L;
                ((Buffer) buffer).position(buffer.position() + 4);
                // table tag 'meta'
                if (1835365473 == tag) {
                    break;
                }
                index++;
            }
            if (offset != -1) {
                ((Buffer) buffer).position(buffer.position() + (int) (offset - buffer.position()));
                ((Buffer) buffer).position(buffer.position() + 12);
                // After 12 skipped bytes, an unsigned entry count is read; each following entry is
                // 12 bytes: tag, offset relative to the table, and one ignored int.
                long entryCount = buffer.getInt() & 4294967295L;
                for (int entry = 0; entry < entryCount; entry++) {
                    int entryTag = buffer.getInt();
                    long entryOffset = buffer.getInt() & 4294967295L;
                    buffer.getInt();
                    // entry tag 'Emji' or 'emji'
                    if (1164798569 == entryTag || 1701669481 == entryTag) {
                        ((Buffer) buffer).position((int) ((entryOffset & 4294967295L) + offset));
                        MetadataTable table = new MetadataTable();
                        // The structure at the entry is read little-endian, unlike the big-endian
                        // directory above it.
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        // The first int is a root offset relative to its own position; e.g.
                        // position 1024 holding 12 gives tablePosition 1036.
                        int tablePosition = buffer.getInt(buffer.position()) + buffer.position();
                        table.buffer = buffer;
                        table.tablePosition = tablePosition;
                        // The int stored at tablePosition is subtracted to find the start of the
                        // field table, whose first short is taken as its size.
                        table.vtableStart = tablePosition - buffer.getInt(tablePosition);
                        table.vtableSize = ((ByteBuffer) table.buffer).getShort(table.vtableStart);
                        return table;
                    }
                }
            }
            // Reached when the directory has no matching record, or the matched table has no entry
            // with either accepted tag.
            throw new IOException("Cannot read metadata.");
        }
        throw new IOException("Cannot read metadata.");
    }

    /**
     * Picks a title from command first and from area second, then builds body text that names the
     * wallet when walletName is not blank.
     */
    public static final SharedPushText buildEventMessage(String command, String area, String walletName) {
        String title = null;
        if (command != null) {
            switch (command) {
                case "addMember":
                    title = "Добавлен участник кошелька";
                    break;
                case "adjustPiggyBank":
                    title = "Изменена сумма в копилке";
                    break;
                case "adjustReserve":
                    title = "Изменены резервы платежей";
                    break;
                case "adjustWish":
                    title = "Изменены накопления на хотелки";
                    break;
                case "allocateReserves":
                    title = "Изменены резервы платежей";
                    break;
                case "allocateWishSavings":
                    title = "Изменены накопления на хотелки";
                    break;
                case "archivePlan":
                    title = "План перенесён в архив";
                    break;
                case "archiveWallet":
                    title = "Кошелёк перенесён в архив";
                    break;
                case "buyWish":
                    title = "Отмечена покупка хотелки";
                    break;
                case "cancelEvent":
                    title = "Отменена денежная операция";
                    break;
                case "cancelPiggyBankCommand":
                    title = "Отменена операция с копилкой";
                    break;
                case "cancelWalletEvent":
                    title = "Отменена денежная операция";
                    break;
                case "checkoutShoppingList":
                    title = "Записан расход по списку покупок";
                    break;
                case "contribute":
                    title = "Записан взнос участника";
                    break;
                case "copyNextMonth":
                    title = "Планы скопированы на следующий месяц";
                    break;
                case "correctContribution":
                    title = "Исправлен взнос или возврат";
                    break;
                case "correctShoppingCheckout":
                    title = "Исправлен расход по списку покупок";
                    break;
                case "createInvite":
                    title = "Создана ссылка приглашения";
                    break;
                case "createMonth":
                    title = "Создан бюджетный месяц";
                    break;
                case "join":
                    title = "Добавлен участник кошелька";
                    break;
                case "leaveWallet":
                    title = "Участник вышел из кошелька";
                    break;
                case "recordCash":
                    title = "Записан доход или расход";
                    break;
                case "recordCashExpense":
                    title = "Записан расход";
                    break;
                case "recordCashIncome":
                    title = "Записано поступление денег";
                    break;
                case "recordPayment":
                    title = "Отмечена оплата платежа";
                    break;
                case "recordReceipt":
                    title = "Записано поступление денег";
                    break;
                case "refund":
                    title = "Записан возврат взноса";
                    break;
                case "releaseWishSavings":
                    title = "Изменены накопления на хотелки";
                    break;
                case "removeItem":
                    title = "Удалён план или хотелка";
                    break;
                case "removeMember":
                    title = "Участник удалён из кошелька";
                    break;
                case "renameWallet":
                    title = "Изменено название кошелька";
                    break;
                case "reopenPlan":
                    title = "План возвращён из архива";
                    break;
                case "reopenWallet":
                    title = "Работа кошелька возобновлена";
                    break;
                case "restoreRemovedItem":
                    title = "Восстановлен план или хотелка";
                    break;
                case "revokeInvites":
                    title = "Отозваны ссылки приглашения";
                    break;
                case "saveCategory":
                    title = "Изменена категория";
                    break;
                case "savePlan":
                    title = "Изменён план дохода или платежа";
                    break;
                case "savePlanExpense":
                    title = "Изменён план платежа";
                    break;
                case "savePlanIncome":
                    title = "Изменён план дохода";
                    break;
                case "saveSubscriptionSettings":
                    title = "Изменены настройки подписки";
                    break;
                case "saveWallet":
                    title = "Изменено название кошелька";
                    break;
                case "saveWish":
                    title = "Изменена хотелка";
                    break;
                case "setHistoryComplete":
                    title = "Изменена отметка полноты истории";
                    break;
                case "setSubscriptionReminder":
                    title = "Изменено напоминание о подписке";
                    break;
                case "startAccounting":
                    title = "Начат новый отсчёт остатка";
                    break;
                case "transferOwner":
                    title = "Сменился владелец кошелька";
                    break;
                case "undoGroup":
                    title = "Отменено групповое действие";
                    break;
                default:
                    break;
            }
        }
        // Unknown commands fall back to a title for the changed area
        if (title == null) {
            if (area != null) {
                switch (area) {
                    case "finance":
                        title = "Изменились деньги общего кошелька";
                        break;
                    case "members":
                        title = "Изменился состав участников";
                        break;
                    case "planning":
                        title = "Изменились планы или хотелки";
                        break;
                    default:
                        title = "Обновлён общий кошелёк";
                        break;
                }
            } else {
                title = "Обновлён общий кошелёк";
            }
        }
        // The generic body is kept for a null name, or one that is empty or whitespace-only after
        // trimming.
        String text = "Общий кошелёк.";
        if (walletName != null) {
            String trimmed = StringsKt.trim(walletName).toString();
            if (trimmed != null && trimmed.length() > 0) {
                text = "Кошелёк «" + trimmed + "».";
            }
        }
        // e.g. walletName " Дом " gives the body "Кошелёк «Дом». Откройте кошелёк, чтобы
        // посмотреть подробности."
        return new SharedPushText(title, text.concat(" Откройте кошелёк, чтобы посмотреть подробности."));
    }

    /**
     * Replaces each "%s" in order with an argument rendered by safeToString; extra placeholders
     * stay literal, e.g. ("%s %s", "x") gives "x %s".
     */
    public static String formatTemplate(String template, Object... args) {
        int length = args.length;
        // The capacity is only a size guess of 16 characters per argument; StringBuilder grows if
        // it is exceeded.
        StringBuilder sb = new StringBuilder(template.length() + (length * 16));
        int argIndex = 0;
        int start = 0;
        // Trace of ("a %s b", 1, 2): "%s" is found at index 2, "a 1" is appended, start becomes 4,
        // and no further "%s" is found, so the loop stops with argIndex 1.
        while (argIndex < args.length) {
            int indexOf = template.indexOf("%s", start);
            if (indexOf == -1) {
                break;
            }
            sb.append(template, start, indexOf);
            sb.append(safeToString(args[argIndex]));
            start = indexOf + 2;
            argIndex++;
        }
        // The template tail is appended before any leftovers, so the example above gives "a 1 b",
        // then " [2]", for "a 1 b [2]".
        sb.append(template, start, template.length());
        // Arguments without a placeholder are appended in brackets
        if (argIndex < args.length) {
            String separator = " [";
            for (int rest = argIndex; rest < args.length; rest++) {
                sb.append(separator);
                sb.append(safeToString(args[rest]));
                separator = ", ";
            }
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * Never throws from toString: null becomes "null", and an exception becomes
     * "<Class@hexIdentity threw ExceptionClass>" after a warning is logged.
     */
    public static String safeToString(Object obj) {
        if (obj == null) {
            return "null";
        }
        try {
            return obj.toString();
        } catch (Exception e) {
            String name = obj.getClass().getName();
            String hexString = Integer.toHexString(System.identityHashCode(obj));
            // Reserves room for the class name, the hex identity hash and one "@".
            StringBuilder sb = new StringBuilder(String.valueOf(hexString).length() + name.length() + 1);
            sb.append(name);
            sb.append("@");
            sb.append(hexString);
            String identity = sb.toString();
            // The failure is logged at WARNING with the exception attached, and the fallback text
            // is still returned.
            Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(identity), e);
            String exceptionName = e.getClass().getName();
            // The extra 9 characters cover "<", " threw " and ">".
            StringBuilder result = new StringBuilder(exceptionName.length() + identity.length() + 9);
            result.append("<");
            result.append(identity);
            result.append(" threw ");
            result.append(exceptionName);
            result.append(">");
            return result.toString();
        }
    }

    /**
     * Both logging methods forward to whatever getLogger() returns at call time, so subclasses
     * decide the sink.
     */
    @Override
    public void logWarning(Object str, String severity) {
        getLogger().logWarning(str, severity);
    }

    @Override
    public void logInfo(Object log) {
        getLogger().logInfo(log);
    }

    public abstract QueryLog getLogger();

    /**
     * True only when the "noResult" parameter is Boolean.TRUE; a missing, null or non-Boolean
     * value gives false.
     */
    public boolean hasNoResult() {
        return Boolean.TRUE.equals(getParam("noResult"));
    }

    public abstract boolean isReadOnly();

    public abstract String getOperation();

    public abstract Object getParam(String key);

    public abstract QueryBase bind(String key, Function1 value);

    public abstract Object execute();

    /**
     * Casts the "sql" and "arguments" parameters, so values of other types throw
     * ClassCastException here rather than inside SqlStatement.
     */
    public SqlStatement toStatement() {
        return new SqlStatement((String) getParam("sql"), (List) getParam("arguments"));
    }

    @Override
    public String toString() {
        // Only kind 9 uses the readable form, e.g. operation, then sql, then the argument list,
        // separated by spaces; other kinds use Object.toString.
        switch (this.kind) {
            case 9:
                return getOperation() + " " + (String) getParam("sql") + " " + (List) getParam("arguments");
            default:
                return super.toString();
        }
    }
}
