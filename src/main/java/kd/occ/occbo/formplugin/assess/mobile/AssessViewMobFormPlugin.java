/*
 * Shows a mobile user's assessment progress: for the chosen goal, year and period it lists up to
 * three of the current user's goal entries, each with its target, the amount reached and a percent
 * bar. When a new form opens, the goal combo is filled with audited goals that have an entry for
 * the current user. The year is then taken from that goal's assess period name, and the period
 * combo is built from the range types of its entries. Changing the goal or the period clears stale
 * values and runs the lookup again, which needs goal, year and period all set. Reached amounts are
 * sums of line tax amounts on the assess target's bill, limited by currency, date range, channel
 * and item range.
 */
package kd.occ.occbo.formplugin.assess.mobile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.enums.occbo.KpiGoalEnum;
import kd.occ.ocbase.common.util.FilterConditionUtil;
import kd.occ.ocbase.common.util.MobileControlUtils;
import kd.occ.ocbase.formplugin.base.OcbaseFormMobPlugin;
import kd.occ.occbo.business.helper.AssessMobHelper;
import kd.occ.ocdbd.business.helper.itemrange.AssessTargetHelper;

/**
 * Methods read the goal, year and period back from the form model instead of passing them as
 * arguments, so each step works only after the fields it reads have been set.
 */
public class AssessViewMobFormPlugin extends OcbaseFormMobPlugin {

    private final static Log log = LogFactory.getLog(AssessViewMobFormPlugin.class);

    /**
     * Model keys of the goal combo, the goal's assess subject, the year field and the period
     * combo; the switches in propertyChanged match on these names.
     */
    private static final String ASSESS_ITEM = "assessitem";
    private static final String ASSESS_SUBJECT = "assesssubject";
    private static final String ASSESS_YEAR = "year";
    private static final String ASSESS_PERIOD = "period";

    private static final String KEY_PROGRESSBAR = "progressbarap";
    private static final String KEY_PROGRESSBAR1 = "progressbarap1";
    private static final String KEY_PROGRESSBAR2 = "progressbarap2";

    public static final String KEY_TEXT = "tips";

    private static final String OCCBO_KPIGOALS = "occbo_kpigoals";
    private static final String KPIGOALSDATA = "kpigoalsdata";
    private static final String OCDBD_ASSESSTARGET = "ocdbd_assesstarget";
    private static final String ASSESSTARGET_ENTRYENTITY = "entryentity";

    /**
     * Fields read per goal row; kpigoalsdata.subjectid lets the goal list keep only goals that
     * have an entry for the current user.
     */
    public static final String F_SELECTED_FIELDS = "id,name,kpigoalsdata,kpigoalsdata.subjectid";
    public static final String F_YEAR_SELECTED_FIELDS ="id,assessperiod,assessperiod.name";
    /**
     * Sort order for the goal query, newest created first.
     */
    public static final String F_SEQUENCE = "createtime desc";


    Map<String, Map<String, String>> showResultData = new HashMap<>(10);

    @Override
    public void afterCreateNewData(EventObject e) {
        //设置考核项组合框信息
        setMainComboItemValueList();
        //设置年度项目
        setYear();
        //设置期间下拉组合框信息
        setPeriod();
    }

    @Override
    public void initialize() {
        super.initialize();
        // Result panels start hidden; calculateChannelOrderAmountTarget shows them one by one,
        // only for entries that match.
        hidePanel();
    }

    /**
     * 设置考核项组合框信息
     */
    public void setMainComboItemValueList() {
        Map<Long, String> eachMap = new HashMap<>(10);
        // Only goals whose bill status equals KpiGoalEnum.AUDIT are offered.
        QFilter auditFilter = new QFilter("billstatus", "=", KpiGoalEnum.AUDIT.getValue());
        Long userId = RequestContext.get().getCurrUserId();
        DynamicObjectCollection queryObjects = QueryServiceHelper.query(OCCBO_KPIGOALS, F_SELECTED_FIELDS, auditFilter.toArray(), F_SEQUENCE);
        if (queryObjects != null && queryObjects.size() > 0) {
            for (DynamicObject eachOne : queryObjects) {
                // A goal is kept if any of its rows names the current user. Keying the map by goal
                // id keeps each goal once, even when several of its rows match.
                Long eachObjectId = eachOne.getLong(String.join(".", KPIGOALSDATA, "subjectid"));
                if (userId.equals(eachObjectId)) {
                    eachMap.put(eachOne.getLong("id"), eachOne.getString("name"));
                }
            }
        }
        // A HashMap does not keep the createtime desc order, so the items, and the first one
        // preselected below, follow the map's own iteration order.
        List<ComboItem> comboItemList = new ArrayList<>(eachMap.size());
        for (Map.Entry<Long, String> entry : eachMap.entrySet()) {
            ComboItem item = new ComboItem();
            // The goal id as text is both item id and value; later steps turn it back into a
            // number with Long.parseLong.
            item.setId("" + entry.getKey());
            item.setValue("" + entry.getKey());
            item.setCaption(new LocaleString(entry.getValue()));
            comboItemList.add(item);
        }
        ComboEdit comboEdit = this.getControl(ASSESS_ITEM);
        comboEdit.setComboItems(comboItemList);
        // With no matching goal the combo stays empty and no goal is set, so year, period and
        // results all stay unset.
        if (comboItemList.size() > 0) {
            this.getModel().setValue(ASSESS_ITEM, comboItemList.get(0).getId());
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        switch (key) {
            case ASSESS_ITEM:
                // Year and period are cleared first because setYear and setPeriod only write when
                // they find data. Without this, a goal with no period name or no entries would
                // keep the previous goal's year or period.
                getModel().setValue(ASSESS_PERIOD, null);
                getModel().setValue(ASSESS_YEAR, null);
                setYear();
                setPeriod();
                propertyChangeAction();
                break;
            case ASSESS_PERIOD:
                // Panels are hidden and labels and bars reset before the new lookup, so rows from
                // the previous period don't stay on screen when fewer entries match now.
                hidePanel();
                setLabelValueEmpty();
                propertyChangeAction();
                break;
            default:
                break;
        }
    }

    private void setLabelValueEmpty() {
        // Resets result slots 0 to 2, the same slots calculateChannelOrderAmountTarget can fill;
        // control keys come from AssessMobHelper by slot index.
        for (int i = 0; i < 3; i++) {
            MobileControlUtils.LabelSetValue((Label) this.getControl(AssessMobHelper.getCNSign(i)), "");
            MobileControlUtils.LabelSetValue((Label) this.getControl(AssessMobHelper.getPanelFinishSign(i)), "");
            ProgressBar progressBar = this.getView().getControl(AssessMobHelper.getProgressBarSign(i));
            progressBar.start();
            progressBar.setPercent(0);
        }
    }

    private void propertyChangeAction() {
        // Runs only when goal, year and period are all set; otherwise the screen stays as it is.
        if (checkParameterExists()) {
            Long userId = RequestContext.get().getCurrUserId();
            String subjectPerson = "KHDX210716-0002";
            String assessItem = (String) getModel().getValue(ASSESS_ITEM);
            String period = (String) getModel().getValue(ASSESS_PERIOD);
            String kpiGoalsPeriod = null;
            // The first letter of the period id picks the entry range type, the same mapping
            // getPeriod uses. For example, "stwo" gives B and "mfive" gives C; any other id leaves
            // the type null.
            if (period.startsWith("y")) {
                kpiGoalsPeriod = "A";
            } else if (period.startsWith("s")) {
                kpiGoalsPeriod = "B";
            } else if (period.startsWith("m")) {
                kpiGoalsPeriod = "C";
            }
            QFilter qFilter = new QFilter("id", "=", Long.parseLong(assessItem));
            // The goal header must also have the assess subject whose number is in subjectPerson,
            // and an entry for the current user.
            qFilter.and(new QFilter(String.join(".", ASSESS_SUBJECT, "number"), "=", subjectPerson));
            qFilter.and(new QFilter(String.join(".", KPIGOALSDATA, "subjectid"), "=", userId));
            qFilter.and(new QFilter(String.join(".", KPIGOALSDATA, "rangetype"), "=", kpiGoalsPeriod));
            // The entry's goalseq must equal AssessMobHelper.getGoalSeq(period); the per-entry
            // check later compares against getSeq instead.
            qFilter.and(new QFilter(String.join(".", KPIGOALSDATA, "goalseq"), "=", AssessMobHelper.getGoalSeq(period)));
            // The goal is loaded with the entry fields the display needs. Its entries are checked
            // again one by one in calculateChannelOrderAmountTarget, and a null result shows
            // nothing.
            DynamicObject kpiGoalsObject = BusinessDataServiceHelper.loadSingle(OCCBO_KPIGOALS, "id,billno,name,createorg,saleorgid,assessperiod,mulrangetype,assesssubject,kpiitems,billstatus,kpigoalsdata,kpigoalsdata.subjectid,kpigoalsdata.kpiid,kpigoalsdata.rangetype,kpigoalsdata.goalseq,kpigoalsdata.goal", new QFilter[]{qFilter});
            calculateChannelOrderAmountTarget(kpiGoalsObject, userId);
        }
    }

    /**
     * 根据考核项ID设置年度
     *
     */
    private void setYear() {
        // The year text is the name of the goal's assess period. getStartTime and getEndTime later
        // pass it to Integer.parseInt, so it must be plain digits.
        String assessItem = (String) getModel().getValue(ASSESS_ITEM);
        if (!StringUtils.isEmpty(assessItem)) {
            QFilter qFilter = new QFilter("id", "=", Long.parseLong(assessItem));
            DynamicObject executeInfo =QueryServiceHelper.queryOne(OCCBO_KPIGOALS, F_YEAR_SELECTED_FIELDS, qFilter.toArray());
            if (executeInfo != null) {
                  Object name = executeInfo.get(String.join(".","assessperiod","name"));
                  // A null name leaves the year unset, since it was cleared on goal change, and
                  // checkParameterExists then blocks the lookup.
                  if (name != null){
                      getModel().setValue(ASSESS_YEAR,name);
                  }
            }
        }
    }

    /**
     * 根据考核项ID设置期间
     */
    private void setPeriod() {
        String assessItem = (String) getModel().getValue(ASSESS_ITEM);
        // An empty goal returns at once and leaves the period combo untouched.
        if (assessItem == null || assessItem.trim().length() == 0) {
            return;
        }
        // Loads the whole goal to read the range type of every entry. The set keeps each type
        // once, so twelve monthly entries give just C.
        DynamicObject dyo = BusinessDataServiceHelper.loadSingle(Long.parseLong(assessItem), OCCBO_KPIGOALS);
        HashSet<String> period = new HashSet<>(10);
        if (dyo != null) {
            DynamicObjectCollection dyoc = dyo.getDynamicObjectCollection("kpigoalsdata");
            if (dyoc != null && dyoc.size() > 0) {
                for (DynamicObject eachDoc : dyoc) {
                    if (eachDoc.get("rangetype") != null) {
                        period.add(eachDoc.getString("rangetype"));
                    }
                }
            }
        }
        // An empty set is still passed on; setPagePeriod then changes nothing.
        setPagePeriod(period);
    }

    /**
     * Builds one combo list from the range types: A adds the year item, B the four quarters, C the
     * twelve months, and D or an unknown code adds nothing. The item ids are what getPeriod,
     * getSeq, getStartTime and getEndTime switch on, so any new id must be added to all of them.
     */
    private void setPagePeriod(HashSet<String> period) {
        // An empty set leaves both the combo items and the period value as they were.
        if (period.size() > 0) {
            List<ComboItem> comboItemList = new ArrayList<>(period.size());
            // HashSet iteration order decides which group comes first; with A and C both present,
            // the year item may come before or after the months.
            for (String s : period) {
                switch(s) {
                case "A":
                    ComboItem item = new ComboItem();
                    item.setId("y");
                    item.setValue("y");
                    // Captions are loaded through ResManager by key, so each item shows in the
                    // user's language.
                    item.setCaption(new LocaleString(ResManager.loadKDString("年", "AssessViewMobFormPlugin_0", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(item);
                    break;
                case "B":
                    ComboItem sitem = new ComboItem();
                    sitem.setId("sone");
                    sitem.setValue("sone");
                    sitem.setCaption(new LocaleString(ResManager.loadKDString("一季度", "AssessViewMobFormPlugin_1", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(sitem);

                    ComboItem sitem2 = new ComboItem();
                    sitem2.setId("stwo");
                    sitem2.setValue("stwo");
                    sitem2.setCaption(new LocaleString(ResManager.loadKDString("二季度", "AssessViewMobFormPlugin_2", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(sitem2);

                    ComboItem sitem3 = new ComboItem();
                    sitem3.setId("sthree");
                    sitem3.setValue("sthree");
                    sitem3.setCaption(new LocaleString(ResManager.loadKDString("三季度", "AssessViewMobFormPlugin_3", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(sitem3);

                    ComboItem sitem4 = new ComboItem();
                    sitem4.setId("sfour");
                    sitem4.setValue("sfour");
                    sitem4.setCaption(new LocaleString(ResManager.loadKDString("四季度", "AssessViewMobFormPlugin_4", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(sitem4);
                    break;
                case "D":
                    break;
                case "C":
                    ComboItem mitem1 = new ComboItem();
                    mitem1.setId("mone");
                    mitem1.setValue("mone");
                    mitem1.setCaption(new LocaleString(ResManager.loadKDString("一月", "AssessViewMobFormPlugin_5", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(mitem1);

                    ComboItem mitem2 = new ComboItem();
                    mitem2.setId("mtwo");
                    mitem2.setValue("mtwo");
                    mitem2.setCaption(new LocaleString(ResManager.loadKDString("二月", "AssessViewMobFormPlugin_6", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(mitem2);

                    ComboItem mitem3 = new ComboItem();
                    mitem3.setId("mthree");
                    mitem3.setValue("mthree");
                    mitem3.setCaption(new LocaleString(ResManager.loadKDString("三月", "AssessViewMobFormPlugin_7", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(mitem3);

                    ComboItem mitem4 = new ComboItem();
                    mitem4.setId("mfour");
                    mitem4.setValue("mfour");
                    mitem4.setCaption(new LocaleString(ResManager.loadKDString("四月", "AssessViewMobFormPlugin_8", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(mitem4);

                    ComboItem mitem5 = new ComboItem();
                    mitem5.setId("mfive");
                    mitem5.setValue("mfive");
                    mitem5.setCaption(new LocaleString(ResManager.loadKDString("五月", "AssessViewMobFormPlugin_9", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(mitem5);

                    ComboItem mitem6 = new ComboItem();
                    mitem6.setId("msix");
                    mitem6.setValue("msix");
                    mitem6.setCaption(new LocaleString(ResManager.loadKDString("六月", "AssessViewMobFormPlugin_10", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(mitem6);

                    ComboItem mitem7 = new ComboItem();
                    mitem7.setId("mseven");
                    mitem7.setValue("mseven");
                    mitem7.setCaption(new LocaleString(ResManager.loadKDString("七月", "AssessViewMobFormPlugin_11", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(mitem7);

                    ComboItem mitem8 = new ComboItem();
                    mitem8.setId("meight");
                    mitem8.setValue("meight");
                    mitem8.setCaption(new LocaleString(ResManager.loadKDString("八月", "AssessViewMobFormPlugin_12", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(mitem8);

                    ComboItem mitem9 = new ComboItem();
                    mitem9.setId("mnine");
                    mitem9.setValue("mnine");
                    mitem9.setCaption(new LocaleString(ResManager.loadKDString("九月", "AssessViewMobFormPlugin_13", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(mitem9);

                    ComboItem mitem10 = new ComboItem();
                    mitem10.setId("mten");
                    mitem10.setValue("mten");
                    mitem10.setCaption(new LocaleString(ResManager.loadKDString("十月", "AssessViewMobFormPlugin_14", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(mitem10);

                    ComboItem mitem11 = new ComboItem();
                    mitem11.setId("meleven");
                    mitem11.setValue("meleven");
                    mitem11.setCaption(new LocaleString(ResManager.loadKDString("十一月", "AssessViewMobFormPlugin_15", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(mitem11);

                    ComboItem mitem12 = new ComboItem();
                    mitem12.setId("mtwelve");
                    mitem12.setValue("mtwelve");
                    mitem12.setCaption(new LocaleString(ResManager.loadKDString("十二月", "AssessViewMobFormPlugin_16", "occ-occbo-formplugin", new Object[0])));
                    comboItemList.add(mitem12);
                    break;
                default:
                    break;
                }
            }
            ComboEdit comboEdit = this.getControl(ASSESS_PERIOD);
            comboEdit.setComboItems(comboItemList);
            // The first item is preselected, for example "sone" when only B is present.
            if (comboItemList.size() > 0) {
                this.getModel().setValue(ASSESS_PERIOD, comboItemList.get(0).getId());
            }
        }
    }

    /**
     * Same first-letter mapping as in propertyChangeAction. The period must be non-null, which the
     * checkParameterExists guard ensures before this runs.
     */
    private String getPeriod() {
        String period = (String) getModel().getValue(ASSESS_PERIOD);
        String kpiGoalsPeriod = null;
        if (period.startsWith("y")) {
            kpiGoalsPeriod = "A";
        } else if (period.startsWith("s")) {
            kpiGoalsPeriod = "B";
        } else if (period.startsWith("m")) {
            kpiGoalsPeriod = "C";
        }
        return kpiGoalsPeriod;
    }

    /**
     * Position of the period within its range: 1 for the year, 1 to 4 for quarters, 1 to 12 for
     * months; "mthree" gives 3. An unknown id gives 0, which matches no entry, so nothing is
     * shown.
     */
    private int getSeq() {
        String period = (String)this.getModel().getValue(ASSESS_PERIOD);
        int seq = 0;
        switch (period) {
            case "y":
                seq = 1;
                break;
            case "sone":
                seq = 1;
                break;
            case "stwo":
                seq = 2;
                break;
            case "sthree":
                seq = 3;
                break;
            case "sfour":
                seq = 4;
                break;
            case "mone":
                seq = 1;
                break;
            case "mtwo":
                seq = 2;
                break;
            case "mthree":
                seq = 3;
                break;
            case "mfour":
                seq = 4;
                break;
            case "mfive":
                seq = 5;
                break;
            case "msix":
                seq = 6;
                break;
            case "mseven":
                seq = 7;
                break;
            case "meight":
                seq = 8;
                break;
            case "mnine":
                seq = 9;
                break;
            case "mten":
                seq = 10;
                break;
            case "meleven":
                seq = 11;
                break;
            case "mtwelve":
                seq = 12;
                break;
            default:
                break;
        }
        return seq;
    }


    /**
     * Walks the goal's entries in order and fills result slot k, from 0 to 2, with each entry that
     * passes every check below.
     */
    private void calculateChannelOrderAmountTarget(DynamicObject kpiGoalsObject, Long userId) {
        if (kpiGoalsObject != null) {
            DynamicObjectCollection dyoc = kpiGoalsObject.getDynamicObjectCollection(KPIGOALSDATA);
            if (dyoc != null && dyoc.size() > 0) {
                int k = 0;
                boolean status = false;
                String periodRange = getPeriod();
                int seq = getSeq();
                for (int i = 0; i < dyoc.size(); i++) {
                    // The flag is reset for each entry; any failed check marks the entry to be
                    // skipped.
                    status = false;
                    // An entry is skipped when it has no goal, belongs to another subject, has
                    // subject 0, or its range type or sequence differs from the selected period,
                    // for example a monthly entry while "sone" is selected.
                    BigDecimal targetValue = dyoc.get(i).getBigDecimal("goal");
                    if (targetValue == null) {
                        status = true;
                    }
                    if (dyoc.get(i).getLong("subjectid") != userId) {
                        status = true;
                    }
                    if (dyoc.get(i).getLong("subjectid") == 0L){
                        status = true;
                    }
                    if (!dyoc.get(i).getString("rangetype").equals(periodRange)) {
                        status = true;
                    }
                    if (dyoc.get(i).getInt("goalseq") != seq) {
                        status = true;
                    }
                    if(!status) {
                        // A fourth matching entry ends the method because only three slots exist;
                        // later entries are never shown.
                        if (k > 2) {
                            return;
                        }
                        this.getView().setVisible(true, new String[]{AssessMobHelper.getPanelSign(k)});
                        // Rounded half-up, so the target is shown with four decimals, for
                        // example 12.5 becomes 12.5000.
                        MobileControlUtils.LabelSetValue((Label) this.getControl(AssessMobHelper.getPanelTargetSign(k)), targetValue.setScale(4, RoundingMode.HALF_UP).toString());
                        // kpiid is the assess target id, used both for the display name and to
                        // load the rules for the reached amount.
                        Long assessTargetId = dyoc.get(i).getLong("kpiid");
                        String targetCNName = AssessMobHelper.getAssessTargetCNDisplayName(assessTargetId);
                        MobileControlUtils.LabelSetValue((Label) this.getControl(AssessMobHelper.getCNSign(k)), targetCNName);
                        DynamicObject assessTarget = getAssessTarget(assessTargetId);
                        // The reached amount is computed separately for each shown entry, from
                        // that entry's own assess target.
                        BigDecimal finish = calculateTargetData(assessTarget, kpiGoalsObject, userId);
                        MobileControlUtils.LabelSetValue((Label) this.getControl(AssessMobHelper.getPanelFinishSign(k)), finish.setScale(4, RoundingMode.HALF_UP).toString());
                        // The bar is only set for a positive target, which also avoids dividing by
                        // zero. With a zero or negative target the bar keeps the 0 set by
                        // setLabelValueEmpty.
                        if (targetValue.compareTo(BigDecimal.ZERO) > 0) {
                            // Divides rounding up (ceiling) at two decimals, then scales
                            // to a percent. For example, finish 75 and target 200 give 0.375,
                            // which rounds up to 0.38 and becomes 38.
                            BigDecimal rate = finish.divide(targetValue, 2, RoundingMode.CEILING).multiply(new BigDecimal(100));
                            // intValue drops the scale left by the multiply, so 0.38 times 100
                            // gives 38. A reached amount above the target gives more than 100;
                            // finish 300 and target 200 give 1.50 and then 150.
                            int percentValue = rate.intValue();
                            ProgressBar progressBar = this.getView().getControl(AssessMobHelper.getProgressBarSign(k));
                            progressBar.start();
                            progressBar.setPercent(percentValue);
                        }
                        // k only advances for shown entries, so slots fill without gaps.
                        k++;
                    }
                }
            }
        }
    }

    /**
     * Loads the assess target by id with the fields calculateTargetData reads: dimensions, time
     * field, filters, item range flag and bill type.
     */
    private DynamicObject getAssessTarget( Long id) {
        return BusinessDataServiceHelper.loadSingle(id, OCDBD_ASSESSTARGET);
    }

    /**
     * Sums line tax amounts on the assess target's bill type for the current user's dimension ids
     * and the selected period. From the goal object only its assess subject is used.
     */
    public BigDecimal calculateTargetData(DynamicObject assessTargetObject, DynamicObject dyo, Long userId) {
        // Default channel and date fields, each replaced when the assess target names its own
        // countdimension or timefield.
        String channelPart = "orderchannelid";
        String timePart = "orderdate";
        String countdimension = assessTargetObject.getString("countdimension");
        if (!StringUtils.isEmpty(countdimension)) {
            channelPart = countdimension;
        }
        String timefield = assessTargetObject.getString("timefield");
        if (!StringUtils.isEmpty(timefield)) {
            timePart = timefield;
        }
        String entityfilter = assessTargetObject.getString("entityfilter");
        boolean isRange = assessTargetObject.getBoolean("isuseitemrange");
        // The target's entity filter text is turned into a filter on the target's bill type. A
        // null result is skipped when the filters are joined.
        QFilter sourceFilter = FilterConditionUtil.translateInfoSqlFilter(assessTargetObject.getDynamicObject("billentity").getString("number"), entityfilter);
        List<Long> channelIds = new ArrayList<Long>(10);
        QFilter channelFilter = null;
        DynamicObjectCollection assessDimensionCollection = assessTargetObject.getDynamicObjectCollection(ASSESSTARGET_ENTRYENTITY);
        if (assessDimensionCollection != null && assessDimensionCollection.size() > 0) {
            for (DynamicObject eachone : assessDimensionCollection) {
                DynamicObject assessSubject = eachone.getDynamicObject("assesssubject");
                // Only dimension rows of the goal's own assess subject feed the channel list.
                // Any other row, or a row without a subject, is ignored.
                if (assessSubject != null && assessSubject.getPkValue().equals(dyo.getDynamicObject(ASSESS_SUBJECT).getPkValue())) {
                    Object linkbillentity = eachone.get("linkbillentity");
                    // A row missing its link bill, subject field or dimension field stops the scan
                    // of all remaining rows, not only this one; ids found so far are kept.
                    if (linkbillentity == null) {
                        break;
                    }
                    String assessSubjectField = eachone.getString("assesssubjectfiled");
                    if (StringUtils.isEmpty(assessSubjectField)) {
                        break;
                    }
                    String dimensionfield = eachone.getString("dimensionfield");
                    if (StringUtils.isEmpty(dimensionfield)) {
                        break;
                    }
                    // Records of the linked bill whose subject field holds the user id. Each adds
                    // the id of the object its dimension field points to.
                    QFilter userFilter = new QFilter(assessSubjectField, "=", userId);
                    String fields = "id," + assessSubjectField + "," + dimensionfield;
                    DynamicObject[] channelUserObjects = BusinessDataServiceHelper.load(((DynamicObject) linkbillentity).getString("number"), fields, new QFilter[]{userFilter});
                    if (channelUserObjects != null && channelUserObjects.length > 0) {
                        for (DynamicObject channelUser : channelUserObjects) {
                            DynamicObject channel = channelUser.getDynamicObject(dimensionfield);
                            channelIds.add(channel.getLong("id"));
                        }
                    }
                }
            }
        }
        // If no ids were found, no channel filter is added, and bills of every channel count
        // toward the total.
        if (channelIds.size() > 0) {
            channelFilter = new QFilter(channelPart, "in", channelIds);
        }
        BigDecimal total = BigDecimal.ZERO;
        // Only bills whose settlement currency is the id from AssessMobHelper.getCNYId() are
        // summed.
        QFilter filter = new QFilter("settlecurrencyid", "=", AssessMobHelper.getCNYId());
        // Both ends are inclusive, using the selected year and period through getStartTime and
        // getEndTime.
        QFilter startFilter = new QFilter(timePart, ">=", getStartTime());
        QFilter endFilter = new QFilter(timePart, "<=", getEndTime());
        // The item-range filter is always added, and its text is also used below to match line
        // items.
        QFilter rangeFilter = AssessTargetHelper.getAssessTargetFilter(assessTargetObject.getLong("id"));
        filter.and(rangeFilter);
        if (sourceFilter != null) {
            filter.and(sourceFilter);
        }
        if (channelFilter != null) {
            filter.and(channelFilter);
        }
        filter.and(startFilter);
        filter.and(endFilter);
        // Logs the finished filter between fixed start and end markers.
        log.info("AssessViewMobFormPlugin_start");
        log.info(filter.toString());
        log.info("AssessViewMobFormPlugin_end");
        // The bill type summed is the one set on the assess target, not always the sales order.
        // Its filter is parsed against the same bill.
        String billSign = assessTargetObject.getDynamicObject("billentity").getString("number");
        // Each bill is loaded with its item lines, and the total is built from the line taxamount
        // values.
        DynamicObject[] queryObjects = BusinessDataServiceHelper.load(billSign, "id,sumtaxamount,itementry.itemid, itementry.taxamount", new QFilter[]{filter});
        if (queryObjects != null && queryObjects.length > 0) {
            for (DynamicObject eachOne : queryObjects) {
                DynamicObjectCollection entryCollection = eachOne.getDynamicObjectCollection("itementry");
                for (DynamicObject eachEntry : entryCollection) {
                    // For example, item id 15 matches range text that contains "15" as a separate
                    // number, but not text that only contains "150".
                    if (isRange) {
                        long itemId = eachEntry.getLong("itemid_id");
                        // With an item range, a line is counted only if its item id appears as a
                        // whole number in the text of the range filter. Without a range, every
                        // line's tax amount is added.
                        if (Pattern.compile("\\b" + itemId + "\\b").matcher(rangeFilter.toString()).find()) {
                            total = total.add(eachEntry.getBigDecimal("taxamount"));
                        }
                    } else {
                        total = total.add(eachEntry.getBigDecimal("taxamount"));
                    }
                }
            }
        }
        // No bills or no lines give zero, which the caller shows as 0.0000.
        return total;
    }

    /**
     * Start of the selected period in the selected year: the year and quarters go through
     * AssessMobHelper with the year as text, and months pass a zero-based index, so "mthree" uses
     * 2. An unknown period id returns null. The year must parse as an int in every case, because
     * parseInt runs before the switch.
     */
    public Date getStartTime() {
        Date date = null;
        String year = (String) getModel().getValue(ASSESS_YEAR);
        String pattern = (String) getModel().getValue(ASSESS_PERIOD);
        int intyear = Integer.parseInt(year);
        switch (pattern) {
            case "y":
                date = AssessMobHelper.getYearFirst(year);
                break;
            case "sone":
                date = AssessMobHelper.getFirstDayOfQuarter(year, "1");
                break;
            case "stwo":
                date = AssessMobHelper.getFirstDayOfQuarter(year, "2");
                break;
            case "sthree":
                date = AssessMobHelper.getFirstDayOfQuarter(year, "3");
                break;
            case "sfour":
                date = AssessMobHelper.getFirstDayOfQuarter(year, "4");
                break;
            case "mone":
                date = AssessMobHelper.getFirstDayOfMonth(intyear, 0);
                break;
            case "mtwo":
                date = AssessMobHelper.getFirstDayOfMonth(intyear, 1);
                break;
            case "mthree":
                date = AssessMobHelper.getFirstDayOfMonth(intyear, 2);
                break;
            case "mfour":
                date = AssessMobHelper.getFirstDayOfMonth(intyear, 3);
                break;
            case "mfive":
                date = AssessMobHelper.getFirstDayOfMonth(intyear, 4);
                break;
            case "msix":
                date = AssessMobHelper.getFirstDayOfMonth(intyear, 5);
                break;
            case "mseven":
                date = AssessMobHelper.getFirstDayOfMonth(intyear, 6);
                break;
            case "meight":
                date = AssessMobHelper.getFirstDayOfMonth(intyear, 7);
                break;
            case "mnine":
                date = AssessMobHelper.getFirstDayOfMonth(intyear, 8);
                break;
            case "mten":
                date = AssessMobHelper.getFirstDayOfMonth(intyear, 9);
                break;
            case "meleven":
                date = AssessMobHelper.getFirstDayOfMonth(intyear, 10);
                break;
            case "mtwelve":
                date = AssessMobHelper.getFirstDayOfMonth(intyear, 11);
                break;
            default:break;
        }
        return date;
    }

    /**
     * End of the selected period, mirroring getStartTime; "sfour" gives the last day of quarter 4
     * and "mtwelve" uses month index 11.
     */
    public Date getEndTime() {
        Date date = null;
        String year = (String) getModel().getValue(ASSESS_YEAR);
        String pattern = (String) getModel().getValue(ASSESS_PERIOD);
        int intyear = Integer.parseInt(year);
        switch (pattern) {
            case "y":
                date = AssessMobHelper.getYearLast(year);
                break;
            case "sone":
                date = AssessMobHelper.getLastDayOfQuarter(year, "1");
                break;
            case "stwo":
                date = AssessMobHelper.getLastDayOfQuarter(year, "2");
                break;
            case "sthree":
                date = AssessMobHelper.getLastDayOfQuarter(year, "3");
                break;
            case "sfour":
                date = AssessMobHelper.getLastDayOfQuarter(year, "4");
                break;
            case "mone":
                date = AssessMobHelper.getLastDayOfMonth(intyear, 0);
                break;
            case "mtwo":
                date = AssessMobHelper.getLastDayOfMonth(intyear, 1);
                break;
            case "mthree":
                date = AssessMobHelper.getLastDayOfMonth(intyear, 2);
                break;
            case "mfour":
                date = AssessMobHelper.getLastDayOfMonth(intyear, 3);
                break;
            case "mfive":
                date = AssessMobHelper.getLastDayOfMonth(intyear, 4);
                break;
            case "msix":
                date = AssessMobHelper.getLastDayOfMonth(intyear, 5);
                break;
            case "mseven":
                date = AssessMobHelper.getLastDayOfMonth(intyear, 6);
                break;
            case "meight":
                date = AssessMobHelper.getLastDayOfMonth(intyear, 7);
                break;
            case "mnine":
                date = AssessMobHelper.getLastDayOfMonth(intyear, 8);
                break;
            case "mten":
                date = AssessMobHelper.getLastDayOfMonth(intyear, 9);
                break;
            case "meleven":
                date = AssessMobHelper.getLastDayOfMonth(intyear, 10);
                break;
            case "mtwelve":
                date = AssessMobHelper.getLastDayOfMonth(intyear, 11);
                break;
            default:break;
        }
        return date;
    }

    /**
     * True only when goal, year and period are all non-empty. This guards propertyChangeAction, so
     * the later parseLong, parseInt and switches receive values.
     */
    private boolean checkParameterExists() {
        boolean status = true;
        String assessitem = (String) getModel().getValue(ASSESS_ITEM);
        String year = (String) getModel().getValue(ASSESS_YEAR);
        String period = (String) getModel().getValue(ASSESS_PERIOD);
        if (StringUtils.isEmpty(assessitem) || StringUtils.isEmpty(year) || StringUtils.isEmpty(period)) {
            status = false;
        }
        return status;
    }

    /**
     * Hides the three result panels by their fixed control keys.
     */
    private void hidePanel() {
        this.getView().setVisible(false, new String[]{"flexpanelap11"});
        this.getView().setVisible(false, new String[]{"flexpanelap12"});
        this.getView().setVisible(false, new String[]{"flexpanelap111"});
    }
}
