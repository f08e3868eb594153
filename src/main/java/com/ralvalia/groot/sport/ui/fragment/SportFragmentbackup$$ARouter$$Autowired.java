/*
 * Copies the "isGoogle" boolean argument into a SportFragmentbackup target, keeping the field's
 * current value when the argument is absent.
 */
package com.ralvalia.groot.sport.ui.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SportFragmentbackup$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SportFragmentbackup substitute = (SportFragmentbackup)target;
    // The target must have arguments set; a null bundle throws here.
    substitute.isGoogle = substitute.getArguments().getBoolean("isGoogle", substitute.isGoogle);
  }
}
